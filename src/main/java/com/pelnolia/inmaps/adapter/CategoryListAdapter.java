/*
 * Supplies exhibitor rows to a list view: each row shows the exhibitor name, a "Padiglione … Stand
 * …" line split out of the exhibitor id, and a category header when one is set. The constructor
 * stores the caller's list in both exhibitorList and displayArrList, and sorts it in place with
 * Exhibitor as the comparator when enableSections is true. getFilter builds a Filter whose
 * performFiltering keeps the names that start with the typed text. Its publishResults then swaps
 * displayArrList and notifies, after which getCount, getItem and getView read the narrowed list.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.model.Exhibitor;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryListAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * Source list that the filter searches; the constructor assigns the caller's list here without
	 * copying, so the optional sort also reorders the caller's list.
	 */
	private ArrayList<Exhibitor> exhibitorList;
	/**
	 * List the rows are drawn from; it starts as the same reference as exhibitorList and is
	 * replaced by each published filter result.
	 */
	private ArrayList<Exhibitor> displayArrList;

	public CategoryListAdapter(Context context,
			ArrayList<Exhibitor> exhibitors, boolean enableSections) {
		super();
		this.context = context;
		this.exhibitorList = exhibitors;
		this.displayArrList = exhibitors;
		if (enableSections) {
			// Exhibitor acts as its own comparator
			Collections.sort(this.exhibitorList, new Exhibitor());
		}
	}

	@Override
	public int getCount() {
		return displayArrList.size();
	}

	@Override
	public Object getItem(int position) {
		return displayArrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_portfolio_item, null);
		}

		// Reading from displayArrList keeps positions in step with getCount after a filter has
		// narrowed the list.
		final Exhibitor exhibitor = displayArrList.get(position);

		TextView txtName = (TextView) v.findViewById(R.id.txt_name);
		TextView txtDisc = (TextView) v.findViewById(R.id.txt_disc);

		TextView txtCategoryTitle = (TextView) v.findViewById(R.id.txtHeader);
		// A null or blank category hides the header; setting GONE explicitly matters because a
		// recycled row may still show an earlier header.
		if (exhibitor.getCategoryName() != null
				&& exhibitor.getCategoryName().trim().length() > 0) {
			txtCategoryTitle.setVisibility(View.VISIBLE);
			txtCategoryTitle.setText(exhibitor.getCategoryName() + "");
		} else {
			txtCategoryTitle.setVisibility(View.GONE);
		}

		if (txtName != null) {
			txtName.setText(exhibitor.getExhibitorName() + " ");
			txtName.setTextColor(Color.rgb(104, 104, 104));
		}

		if (txtDisc != null) {

			// the id is the hall number followed by the stand code
			String ExhibitorId = exhibitor.getExhibitorId();
			// Splits the id at its first letter: "12A3" gives hall "12" and stand "A3"; an id with
			// no letter leaves both empty, and one starting with a letter gives an empty hall.
			String padiglione = "";
			String stand = "";

			for (int i = 0; i < ExhibitorId.length(); i++) {
				char c = ExhibitorId.charAt(i);
				if (Character.isLetter(c)) {
					padiglione = ExhibitorId.substring(0, i);

					stand = ExhibitorId.substring(i, ExhibitorId.length());
					break;

				}
			}
			txtDisc.setText("Padiglione  " + padiglione + " Stand  " + stand);
			txtDisc.setTextColor(Color.rgb(151, 151, 151));
		}

		return v;
	}

	public ArrayList<Exhibitor> getArrayList() {
		return displayArrList;
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Filter calls this on the UI thread, so swapping the list and notifying here
				// keeps getCount and getView consistent.
				displayArrList = (ArrayList<Exhibitor>) results.values; // has
																		// the
																		// filtered
																		// values
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); // Holds the
																// results of
																// a filtering
																// operation in
																// values

				ArrayList<Exhibitor> filteredArrList = new ArrayList<Exhibitor>();
				if (exhibitorList == null) {
					exhibitorList = new ArrayList<Exhibitor>(displayArrList); // saves
																				// the
																				// original
																				// data
				}
				// An empty constraint returns the source list itself, so clearing the search
				// brings back every row.
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = exhibitorList.size();
					results.values = exhibitorList;
				} else {
					// The constraint is lower-cased and trimmed and names are lower-cased before
					// the prefix test: " Ab" matches "Abaco" but not "Cabina".
					constraint = constraint.toString().toLowerCase().trim();
					int arrayListSize = exhibitorList.size();

					for (int i = 0; i < arrayListSize; i++) {
						String data = exhibitorList.get(i).getExhibitorName();
						if (data.toLowerCase().startsWith(
								constraint.toString())) {
							filteredArrList.add(exhibitorList.get(i));
						}
					}
					// set the Filtered result to return
					results.count = filteredArrList.size();
					results.values = filteredArrList;
				}
				return results;
			}
		};
		return filter;
	}
}
