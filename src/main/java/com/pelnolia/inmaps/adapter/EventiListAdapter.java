/*
 * Shows each event of a list as a row with its name in the title and, below it, a line built from
 * its relator, the day and month of its day string, and its hour. The subtitle view is hidden on
 * every row.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.model.Eventi;

import java.util.ArrayList;

public class EventiListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Eventi> eventiList;

	public EventiListAdapter(Context context, ArrayList<Eventi> eventis) {
		super();
		this.context = context;
		this.eventiList = eventis;
	}

	@Override
	public int getCount() {
		return eventiList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_eventi_list, null);
		}

		Eventi eventi = eventiList.get(position);

		TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
		TextView textViewSubTitle = (TextView) v
				.findViewById(R.id.textViewSubTitle);
		TextView textViewSabato = (TextView) v
				.findViewById(R.id.textViewSabato);

		textViewTitle.setText(eventi.getEventiName());
		// Hiding the subtitle on each call keeps recycled rows from showing it.
		textViewSubTitle.setVisibility(View.GONE);

		String date = eventi.getEventiDay();

		// Only a non-blank day is cut to its first five characters, so "14/05/2016 10.30" becomes
		// "14/05"; a blank day is inserted as it stands.
		if (!date.trim().equals("")) {
			date = eventi.getEventiDay().substring(0, 5);
		}
		// Produces text of the form "<relator>/ il 14/05 ore <hour>".
		textViewSabato.setText(eventi.getEventiRelator() + "/ il " + date
				+ " ore " + eventi.getEventiOra());

		textViewTitle.setTextColor(Color.rgb(104, 104, 104));
		textViewSabato.setTextColor(Color.rgb(151, 151, 151));
		return v;
	}
}
