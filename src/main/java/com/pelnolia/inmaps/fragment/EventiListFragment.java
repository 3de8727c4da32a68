/*
 * Shows events loaded from the database in a list, filtered by one of four tab-like text views,
 * and opens a detail screen for a tapped event. onCreateView binds the views, highlights the first
 * tab and loads with an empty filter string. onClick moves the highlight and reloads through
 * setListDataInAdapter, which replaces arrayListEventi and the adapter together, so a tapped
 * position always indexes the list on screen. A static comparator orders events by their date-time
 * text.
 */
package com.pelnolia.inmaps.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.adapter.EventiListAdapter;
import com.pelnolia.inmaps.database.DBQuery;
import com.pelnolia.inmaps.model.Eventi;
import com.pelnolia.inmaps.utils.KeyInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class EventiListFragment extends Fragment implements View.OnClickListener, KeyInterface {

	protected static final String	TAG	= EventiListFragment.class.getSimpleName();

	private ListView				mListViewEventi;
	EventiListAdapter				adapter;
	Context							mContext;
	EditText						editTextSearch;
	TextView						textViewTuti, textViewSabato, textViewDomenica, textViewLuned;
	ArrayList<Eventi>				arrayListEventi;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated called");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_eventi_list, null);
		Log.d(TAG, "onCreateView called");
		((FragmentChangeActivity) getActivity()).findViewById(R.id.btn_back).setVisibility(View.GONE);
		editTextSearch = (EditText) view.findViewById(R.id.edt_search);
		mListViewEventi = (ListView) view.findViewById(R.id.listView_eventi);

		textViewTuti = (TextView) view.findViewById(R.id.txtTuti);
		textViewTuti.setOnClickListener(this);
		// The starting highlight matches the empty filter loaded below, so the first tab and the
		// data agree before any click.
		textViewTuti.setBackgroundColor(getResources().getColor(R.color.light_blue));

		textViewSabato = (TextView) view.findViewById(R.id.txtSabato);
		textViewSabato.setOnClickListener(this);

		textViewDomenica = (TextView) view.findViewById(R.id.txtDomenica);
		textViewDomenica.setOnClickListener(this);

		textViewLuned = (TextView) view.findViewById(R.id.txtLuned);
		textViewLuned.setOnClickListener(this);
		
		// Must run after mListViewEventi is assigned, because setListDataInAdapter sets the new
		// adapter on it.
		setListDataInAdapter("");

		mListViewEventi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d("TAG", "" +""+arg2);
				// arg2 is the tapped row's position and indexes arrayListEventi directly, which
				// works because that list is the one handed to the current adapter.
				if (arrayListEventi != null && arrayListEventi.size() > 0) {

					Log.d(TAG, "Eventi id :: " + arrayListEventi.get(arg2).getEventiId());
					// The event goes to the detail fragment through setEventi only; its exhibitor
					// stays null, so onCreateView there takes the event branch.
					ExhibitorDetailFragment detailFragment = new ExhibitorDetailFragment();
					if (getActivity() instanceof FragmentChangeActivity) {

						// EVENTI tells the detail fragment's back button to return to
						// EventiListFragment.
						detailFragment.setCheckBackBtn(EVENTI);
						detailFragment.setEventi(arrayListEventi.get(arg2));
						FragmentChangeActivity fca = ((FragmentChangeActivity) getActivity());
						fca.switchContent(detailFragment);

					}
				}

			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each tab case gives the chosen view the light blue color, resets the other three to the
		// title drawable, and reloads with its own filter string: "" for txtTuti, "21/", "22/" or
		// "23/" for the others.
		switch (v.getId()) {
		case R.id.txtTuti:
			textViewSabato.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewDomenica.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewLuned.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewTuti.setBackgroundColor(getResources().getColor(R.color.light_blue));
			setListDataInAdapter("");
			adapter.notifyDataSetChanged();
			break;

		case R.id.txtSabato:
			textViewSabato.setBackgroundColor(getResources().getColor(R.color.light_blue));
			textViewDomenica.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewTuti.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewLuned.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			setListDataInAdapter("21/");
			adapter.notifyDataSetChanged();
			break;

		case R.id.txtDomenica:
			textViewDomenica.setBackgroundColor(getResources().getColor(R.color.light_blue));
			textViewSabato.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewTuti.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewLuned.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			setListDataInAdapter("22/");
			adapter.notifyDataSetChanged();
			break;

		case R.id.txtLuned:
			textViewLuned.setBackgroundColor(getResources().getColor(R.color.light_blue));
			textViewDomenica.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewTuti.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			textViewSabato.setBackgroundResource(R.drawable.bg_k_software_blue_title);
			setListDataInAdapter("23/");
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a new DBQuery on each call and passes the filter string unchanged to
	 * getEventiDayFromDB; the list view then gets a fresh adapter over the new list, not an update
	 * to the old one.
	 */
	private void setListDataInAdapter(String data) {
		DBQuery dbQuery = new DBQuery(getActivity());
		arrayListEventi = dbQuery.getEventiDayFromDB(data);
		adapter = new EventiListAdapter(getActivity(), arrayListEventi);
		mListViewEventi.setAdapter(adapter);
	}

	/**
	 * Orders events by the date and time in getEventiDay, read as "dd/MM/yyyy HH:mm". If either
	 * value fails to parse, its date stays null and the compareTo on the return line throws a
	 * NullPointerException, so both values must be in this exact format.
	 */
	public static Comparator<Eventi> eventiDateComparator = new Comparator<Eventi>() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public int compare(Eventi lhs, Eventi rhs) {
			// Both dates start as null, so a failed parse leaves null in place instead of a stale
			// value.
			Date date1 = null, date2 = null;
			SimpleDateFormat dateFormat;

			try {
				// The pattern uses HH, the 0 to 23 hour, so "01/01/2000 12:30" sorts after
				// "01/01/2000 01:00".
				dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

				// The inner try lets a bad lhs value still fall through to parsing rhs; only a
				// failure on rhs reaches the outer catch.
				try {
					date1 = dateFormat.parse(lhs.getEventiDay());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				date2 = dateFormat.parse(rhs.getEventiDay());

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}

			return date1.compareTo(date2);
		}

	};

}
