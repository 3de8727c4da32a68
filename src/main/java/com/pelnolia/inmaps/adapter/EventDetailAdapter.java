/*
 * Shows each event of a list as a row with its time, the day and month, and its relator, all
 * derived from the event's stored day string. getView parses that string with the pattern
 * "dd/MM/yyyy HH.mm", formats the parsed time as "HH:mm", and uses the first five characters of
 * the same string as the date label.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.model.Eventi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventDetailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Eventi> eventiList;

	public EventDetailAdapter(Context context, ArrayList<Eventi> eventiList) {
		super();
		this.context = context;
		this.eventiList = eventiList;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_eventi_detail, null);
		}

		Eventi eventi = eventiList.get(position);
		// Both formatters are created for each row; dayFormat uses the device default locale while
		// timeFormat is fixed to Locale.US.
		SimpleDateFormat dayFormat,timeFormat;
		
	   // The stored day must look like "dd/MM/yyyy HH.mm", with a dot between hours and minutes;
	   // the display format uses a colon and the 24-hour "HH".
	   dayFormat =new SimpleDateFormat("dd/MM/yyyy HH.mm");
	   timeFormat =new SimpleDateFormat("HH:mm", Locale.US);
	   // When the string does not match the pattern, the exception is printed and d stays null.
	   Date d=null;
	   try{
	    // Appending "" turns a null day into the text "null", which then fails to parse.
	    d=dayFormat.parse(eventi.getEventiDay()+"");}
	   catch (ParseException e)
	   {
	    e.printStackTrace();
	   }
	  
		
		TextView textViewTime = (TextView) v.findViewById(R.id.textViewTime);
		TextView textViewTema = (TextView) v.findViewById(R.id.textViewTema);
		TextView textViewManuelCazzoli = (TextView) v
				.findViewById(R.id.textViewManuelCazzoli);

		// For "14/05/2016 10.30" this puts "14/05" in textViewTema and, through d, "10:30" in
		// textViewTime.
		String splitDate = eventi.getEventiDay().substring(0, 5);
		
		     
		textViewTime.setText(timeFormat.format(d));
		textViewTema.setText(splitDate+"");
		textViewManuelCazzoli.setText(eventi.getEventiRelator());

		return v;
	}

}
