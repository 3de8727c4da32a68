/*
 * An ArrayAdapter over name strings that also holds a parallel list of Exhibitor objects. Each row
 * takes its string from filtered and its displayed details from displayArrList at the same
 * position, so both lists must stay aligned. When sections are enabled, setSections maps each
 * first letter of filtered to its first index, and the SectionIndexer methods read that map for
 * fast scrolling. StringNameFilter narrows the strings, refills the adapter and rebuilds the
 * sections. The Filter from getFilter narrows the Exhibitor list by name prefix and replaces
 * displayArrList, which getCount follows.
 */
package com.pelnolia.inmaps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.model.Exhibitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

public class MyPortfolioListAdapter extends ArrayAdapter<String> implements
		SectionIndexer, Filterable {

	/**
	 * Upper-cased first letter to the first index in filtered starting with it.
	 */
	private TreeMap<String, Integer> alphaIndexer;
	private String[] sections = new String[0];
	private Context context;
	private boolean enableSections;
	private Filter filter;
	public ArrayList<String> filtered;
	/**
	 * A shallow clone of the constructor's strings, so it keeps every original entry for
	 * StringNameFilter even after the adapter contents are cleared and refilled.
	 */
	public ArrayList<String> items;
	private ArrayList<Exhibitor> profileList;
	private ArrayList<Exhibitor> displayArrList;
	/**
	 * Static, so it is shared by every instance; it holds the last position rendered and is the
	 * fallback for getPositionForSection.
	 */
	private static int lastPosition =0;

	@SuppressWarnings("unchecked")
	public MyPortfolioListAdapter(Context context, ArrayList<String> items,
			ArrayList<Exhibitor> profileList, boolean enableSections) {
		super(context, R.layout.list_portfolio_item, R.id.txt_name, items);

		// filtered starts as the caller's list and is replaced by each StringNameFilter result.
		this.filtered = items;

		this.items = (ArrayList<String>) items.clone();
		this.context = context;
		this.profileList = profileList;
		this.filter = new StringNameFilter();
		this.enableSections = enableSections;
		this.displayArrList = profileList;
		if (enableSections) {
			setSections();
		}
	}

	public ArrayList<Exhibitor> getProfileList() {
		return profileList;
	}

	public void setProfileList(ArrayList<Exhibitor> profileList) {
		this.profileList = profileList;
	}

	public String getByPosition(int position) {
		return items.get(position);
	}

	private void setSections() {

		this.alphaIndexer = new TreeMap<String, Integer>();
		// Maps each first character to the index of its first occurrence; "Apple","Avena","Bio"
		// gives A->0, B->2. The key is upper-cased, and an empty or blank entry throws.
		for (int i = 0; i < filtered.size(); i++) {
			String elm = filtered.get(i);
			String key = new StringBuilder()
					.append(elm.trim().charAt(0))
					.toString().toUpperCase();
			if (!alphaIndexer.containsKey(key))
				alphaIndexer.put(key, i);
		}
		// TreeMap keys come out already ordered; the case-insensitive sort keeps sections in
		// alphabetical order.
		Set<String> sectionLetters = alphaIndexer.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList, new Comparator<String>() {
			public int compare(String lhs, String rhs) {
				return lhs.compareToIgnoreCase(rhs);
			}
		});
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_portfolio_item, null);
		}
		 // Records the rendered position for getPositionForSection.
		 lastPosition = position;
		// The string and the exhibitor are read at one index, so filtered and displayArrList must
		// have matching order and length.
		String item = filtered.get(position);
		Exhibitor exhibitor = displayArrList.get(position);

		if (item != null) {
			TextView txtName = (TextView) v.findViewById(R.id.txt_name);
			TextView txtDisc = (TextView) v.findViewById(R.id.txt_disc);

			if (txtName != null) {
				txtName.setText(exhibitor.getExhibitorName() + " ");
				txtName.setTextColor(Color.rgb(104, 104, 104));
			}

			if (txtDisc != null) {

				// the id is the hall number followed by the stand code
				String ExhibitorId = exhibitor.getExhibitorId();
				String padiglione = "";
				String stand = "";

				// Splits the id at its first letter: "3C05" gives hall "3" and stand "C05"; with
				// no letter both stay empty.
				for (int i = 0; i < ExhibitorId.length(); i++) {
					char c = ExhibitorId.charAt(i);
					if (Character.isLetter(c)) {
						padiglione = ExhibitorId.substring(0, i);

						stand = ExhibitorId
								.substring(i, ExhibitorId.length());
						break;

					}
				}
				txtDisc.setText("Padiglione  " + padiglione + " Stand  "
						+ stand);
				txtDisc.setTextColor(Color.rgb(151, 151, 151));
			}

			if (enableSections && isSection(position)) {
				/** Set the section letter **/
				TextView header = (TextView) v.findViewById(R.id.txtHeader);
				String elm = new StringBuilder()
						.append(item.trim().charAt(0))
						.toString().toUpperCase();
				header.setText(elm);
				header.setVisibility(View.GONE);
			} else {
				TextView header = (TextView) v.findViewById(R.id.txtHeader);
				header.setVisibility(View.GONE);
			}
		}
		return v;
	}

	/**
	 * True only at the first index of a letter: for "Apple","Avena","Bio" it holds at 0 and 2 but
	 * not at 1; it needs alphaIndexer, which exists only when sections are enabled.
	 */
	private boolean isSection(int position) {
		String elm = new StringBuilder().append(filtered.get(position).trim().charAt(0))
				.toString().toUpperCase();
		return alphaIndexer.containsKey(elm)
				&& position == alphaIndexer.get(elm);
	}

	@Override
	public void notifyDataSetInvalidated() {
		// Rebuilding before notifying keeps the section indexes matched to the new contents of
		// filtered.
		if (enableSections) {
			setSections();
		}
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// Row count follows the Exhibitor list, not the ArrayAdapter's own strings.
		return displayArrList.size();
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Replaces only the Exhibitor list; filtered and the sections keep their current
				// contents.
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
				if (profileList == null) {
					profileList = new ArrayList<Exhibitor>(displayArrList); // saves
																				// the
																				// original
																				// data
				}
				// An empty query returns profileList itself, restoring every exhibitor.
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = profileList.size();
					results.values = profileList;
				} else {
					constraint = constraint.toString().toLowerCase().trim();
					int arrayListSize = profileList.size();

					for (int i = 0; i < arrayListSize; i++) {
						String data = profileList.get(i)
								.getExhibitorName();
						if (data.toLowerCase().startsWith(
								constraint.toString())) {
							filteredArrList.add(profileList.get(i));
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

	public ArrayList<Exhibitor> getArrayList() {
		return displayArrList;
	}

	/**
	 * For sections {"A","B"} built from "Apple","Avena","Bio", section 1 gives 2; an index past
	 * the end falls back to lastPosition.
	 */
	@Override
	public int getPositionForSection(int section) {

		return (sections.length - 1) >= section
				&& alphaIndexer.containsKey(sections[section]) ? alphaIndexer
				.get(sections[section]) : lastPosition;
	}

	/**
	 * Yields -1 when the letter is not among sections, for example while sections is still empty.
	 */
	@Override
	public int getSectionForPosition(int position) {

		// The index in sections of the letter of the exhibitor shown at this position.
		return Arrays.asList(sections).indexOf(new StringBuilder()
				.append(displayArrList.get(position).getExhibitorName().trim().charAt(0))
				.toString().toUpperCase());
	}

	/**
	 * Returns the internal array, which stays empty until setSections runs.
	 */
	@Override
	public Object[] getSections() {

		return sections;
	}

	/**
	 * Filters the name strings rather than the exhibitors, and rebuilds the adapter contents and
	 * sections from the result.
	 */
	private class StringNameFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			// The query is lower-cased but not trimmed, so a leading space only matches strings
			// that begin with one.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<String> filt = new ArrayList<String>();

				ArrayList<String> lItems = new ArrayList<String>();

				// Copies items under the filter's lock before the scan.
				synchronized (this) {
					lItems.addAll(items);
				}

				int count = lItems.size();

				for (int i = 0; i < count; i++) {
					String profileItem = lItems.get(i);

					if (profileItem.toLowerCase().startsWith(
							constraint.toString())) {
						filt.add(profileItem);
					}

				}
				result.count = filt.size();
				result.values = filt;
			} else {
				// An empty query returns items itself, the full original list.
				synchronized (this) {
					result.values = items;
					result.count = items.size();
				}

			}

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Replaces filtered, then clears and re-adds each entry so the ArrayAdapter contents
			// match it.
			filtered = (ArrayList<String>) results.values;
			notifyDataSetChanged();
			clear();

			int count = filtered.size();

			for (int i = 0; i < count; i++) {
				add(filtered.get(i));
			}

			// Goes through the overridden notifyDataSetInvalidated, which rebuilds the sections
			// from the new filtered list.
			notifyDataSetInvalidated();

		}

	}
}
