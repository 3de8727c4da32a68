/*
 * Shows a list of strings, one per row, reusing the event detail row layout with its time and
 * topic sections hidden, so only the text line remains.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolia.inmaps.R;

import java.util.ArrayList;

public class ExhibitorDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each entry is the full text of one row.
	 */
	private ArrayList<String> exhibitorList;

	public ExhibitorDetailAdapter(Context context, ArrayList<String> exhibitors) {
		super();
		this.context = context;
		this.exhibitorList = exhibitors;

	}

	@Override
	public int getCount() {
		return exhibitorList.size();
	}

	@Override
	public Object getItem(int position) {
		return exhibitorList.get(position);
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
			// Shares the layout with EventDetailAdapter, which is why the unused sections must be
			// hidden below.
			v = vi.inflate(R.layout.item_eventi_detail, null);
		}

		LinearLayout linearTime = (LinearLayout) v
				.findViewById(R.id.linearTime);
		LinearLayout linearTema = (LinearLayout) v
				.findViewById(R.id.linearTema);

		// Hidden on every call so recycled rows never show them.
		linearTema.setVisibility(View.GONE);
		linearTime.setVisibility(View.GONE);

		TextView textViewManuelCazzoli = (TextView) v
				.findViewById(R.id.textViewManuelCazzoli);

		// Appending "" shows a null entry as the text "null".
		textViewManuelCazzoli.setText(exhibitorList.get(position) + "");

		return v;
	}

}
