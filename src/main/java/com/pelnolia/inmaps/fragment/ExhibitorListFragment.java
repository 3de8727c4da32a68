/*
 * Shows a searchable list of exhibitors loaded from the local database, and opens a detail screen
 * for the tapped exhibitor. onCreateView reads every exhibitor through DBQuery and hands the
 * records and their names to a MyPortfolioListAdapter. It then restores the last search text saved
 * in the "INMAPS" preferences under "FILTER_EXHIBITOR" and applies it as the filter. Each
 * keystroke stores the trimmed text back under that key and filters again, so the search survives
 * leaving and coming back. HomeFragment clears the same key when the user returns through the home
 * menu.
 */
package com.pelnolia.inmaps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.adapter.ExhibitorListAdapter;
import com.pelnolia.inmaps.adapter.MyPortfolioListAdapter;
import com.pelnolia.inmaps.database.DBQuery;
import com.pelnolia.inmaps.model.Exhibitor;
import com.pelnolia.inmaps.utils.KeyInterface;

import java.util.ArrayList;

/**
 * This class is used to display list of exhibitors.
 * 
 */

public class ExhibitorListFragment extends Fragment implements KeyInterface {
	protected static final String TAG = ExhibitorListFragment.class
			.getSimpleName();
	Context mContext;

	private ListView mListViewExhibitor;
	ArrayList<Exhibitor> exhibitorList;

	ExhibitorListAdapter adapter;

	EditText editTextSearch;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By onActivityCreated the view from onCreateView exists, so getView() can supply the
		// window token used to close any open keyboard.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		Log.d(TAG, "onActivityCreated called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_exhibitor_list, null);
		Log.d(TAG, "onCreateView called");

		((FragmentChangeActivity) getActivity())
				.findViewById(R.id.btn_back).setVisibility(View.GONE);

		editTextSearch = (EditText) view.findViewById(R.id.edt_search);

		mListViewExhibitor = (ListView) view
				.findViewById(R.id.listView_exhibitor);
		// The check applies text filtering and the fast-scroll thumb only when fast scroll is not
		// already on.
		if (!mListViewExhibitor.isFastScrollEnabled()) {
			mListViewExhibitor.setTextFilterEnabled(true);
			mListViewExhibitor.setFastScrollEnabled(true);
		}
		DBQuery dbQuery = new DBQuery(getActivity());
		exhibitorList = dbQuery.getExhibitorFromDB();
		adapter = new ExhibitorListAdapter(getActivity(), exhibitorList, true);

		// The names are collected in the same order as exhibitorList, so index i in both lists
		// refers to the same exhibitor when both are passed to the adapter.
		ArrayList<String> exhibitorNames = new ArrayList<String>();
		for (Exhibitor exhibitor : exhibitorList) {
			exhibitorNames.add(exhibitor.getExhibitorName());
		}
		// It is final because the anonymous text watcher and click listener below both use it.
		final MyPortfolioListAdapter myPortfolioListAdapter = new MyPortfolioListAdapter(
				getActivity(), exhibitorNames, exhibitorList, true);

		mListViewExhibitor.setAdapter(myPortfolioListAdapter);

		SharedPreferences preferences = getActivity()
				.getSharedPreferences("INMAPS", Context.MODE_PRIVATE);
		// The text is set before the watcher is added at the addTextChangedListener call.
		// Restoring it therefore does not fire onTextChanged and write the preference again, so
		// the saved filter is applied explicitly on the next statement.
		editTextSearch.setText(preferences.getString("FILTER_EXHIBITOR", ""));

		// Restore the last search filter
		myPortfolioListAdapter.getFilter().filter(
				preferences.getString("FILTER_EXHIBITOR", "").trim());
		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d(TAG, "CharSequence :: " + s);
				Log.d(TAG, "before :: " + before);
				Log.d(TAG, "Count :: " + count);

				// The trimmed text is committed first and then read back for the filter. For
				// example, typing "  ata " stores "ata" and filters by "ata".
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("INMAPS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("FILTER_EXHIBITOR", "" + s.toString().trim());
				editor.commit();

				myPortfolioListAdapter.getFilter().filter(
						preferences.getString("FILTER_EXHIBITOR", ""));
			}

			// Only onTextChanged reacts to input; these two callbacks are empty because
			// TextWatcher requires them.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListViewExhibitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyboard is closed using the search box's token before the screen changes.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

				// The tapped row is looked up by position in the adapter's own getArrayList(), not
				// in exhibitorList.
				Log.d(TAG,
						"name :: "
								+ myPortfolioListAdapter.getArrayList()
										.get(position).getExhibitorName());
				Log.d(TAG,
						"location :: "
								+ myPortfolioListAdapter.getArrayList()
										.get(position).getExhibitorLocation());
				ExhibitorDetailFragment detailFragment = new ExhibitorDetailFragment();
				// The instanceof check guards the cast. If the host is any other activity, the tap
				// only logs and closes the keyboard. EXHIBITOR comes from KeyInterface and is
				// passed to the detail fragment as its back-button mode.
				if (getActivity() instanceof FragmentChangeActivity) {
					detailFragment.setCheckBackBtn(EXHIBITOR);
					detailFragment.setExhibitor(myPortfolioListAdapter
							.getArrayList().get(position));
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					fca.switchContent(detailFragment);
				}
			}
		});

		return view;
	}

	/**
	 * getCurrentFocus() returns null when no view has focus. That exception, and any other raised
	 * here, is caught and printed, so callers never see it.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method is used to set exhibitor name and location to display in list
	 * view. Arraylist is being created to display name and location.
	 */
	public void setExhibitor() {
		// Replaces exhibitorList with a new list of four in-memory entries in the order ATALA,
		// DTALA, CTALA, BTALA, all at the same location.
		exhibitorList = new ArrayList<Exhibitor>();
		Exhibitor exhibitor = new Exhibitor();
		exhibitor.setExhibitorName("ATALA");
		exhibitor.setExhibitorLocation("PAD 11- STAND B34");
		exhibitorList.add(exhibitor);

		exhibitor = new Exhibitor();
		exhibitor.setExhibitorName("DTALA");
		exhibitor.setExhibitorLocation("PAD 11- STAND B34");
		exhibitorList.add(exhibitor);

		exhibitor = new Exhibitor();
		exhibitor.setExhibitorName("CTALA");
		exhibitor.setExhibitorLocation("PAD 11- STAND B34");
		exhibitorList.add(exhibitor);

		exhibitor = new Exhibitor();
		exhibitor.setExhibitorName("BTALA");
		exhibitor.setExhibitorLocation("PAD 11- STAND B34");
		exhibitorList.add(exhibitor);
	}

}
