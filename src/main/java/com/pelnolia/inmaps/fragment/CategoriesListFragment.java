/*
 * Lists exhibitors grouped under category headers, with a search box, and opens an exhibitor's
 * detail screen on tap. When the view is built, it reads every category from DBQuery, fetches each
 * category's exhibitors sorted by title, and flattens them into one list for CategoryListAdapter.
 * The first exhibitor of each group is marked with the category name. The search text is kept in
 * the INMAPS shared preferences under FILTER_CATEGORY; it is restored into the box and the
 * adapter's filter each time the view is created, and rewritten on every keystroke.
 */
package com.pelnolia.inmaps.fragment;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.adapter.CategoryListAdapter;
import com.pelnolia.inmaps.database.DBQuery;
import com.pelnolia.inmaps.model.Exhibitor;
import com.pelnolia.inmaps.utils.KeyInterface;

import java.util.ArrayList;

public class CategoriesListFragment extends Fragment implements KeyInterface{

	protected static final String TAG = CategoriesListFragment.class.getSimpleName();
	private ListView mListViewPortfolio;
	Context mContext;
	CategoryListAdapter listAdapter;
	EditText editTextSearch;
	/**
	 * Filled with all exhibitors from getExhibitorFromDB each time the view is created, while the
	 * grouped list on screen is built from separate per-category queries.
	 */
	public ArrayList<Exhibitor> exhibitorList = new ArrayList<Exhibitor>();

	public CategoriesListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, null);

		Log.d(TAG, "onCreateView called");

		// back button hide
		Button btnBackView = (Button) ((FragmentChangeActivity) getActivity()).findViewById(R.id.btn_back);
		btnBackView.setVisibility(View.GONE);

		editTextSearch = (EditText) view.findViewById(R.id.edt_search);
		mListViewPortfolio = (ListView) view.findViewById(R.id.list_countries);
		DBQuery dbQuery = new DBQuery(getActivity());
		exhibitorList = dbQuery.getExhibitorFromDB();

		// ///////////////////---CATEGORY CODE AREA---///////////////////
		ArrayList<String> data = dbQuery.getCategoryList();
		// Flat list in category order; for example, categories [A, B], with A holding two
		// exhibitors and B one, give [A1 (header A), A2, B1 (header B)].
		ArrayList<Exhibitor> main = new ArrayList<Exhibitor>();

		
		// the first exhibitor of each category carries the category header name
		for(int i=0; i <data.size(); i++){
		// The get(0) below requires each category to return at least one exhibitor, or it throws
		// IndexOutOfBoundsException.
		ArrayList<Exhibitor> exhibitors = dbQuery.getExhibitorFromDBByCategory(data.get(i));
		(exhibitors.get(0)).setCategoryName(data.get(i));
		main.addAll(exhibitors);
		}
		
		listAdapter = new CategoryListAdapter(getActivity(), main, false);
		
		mListViewPortfolio.setAdapter(listAdapter);
		
		// ///////////////////---CATEGORY CODE AREA---///////////////////

		// list On Item Click Listener Event
		mListViewPortfolio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Hid Soft Keyb
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

				ExhibitorDetailFragment detailFragment = new ExhibitorDetailFragment();

				if (getActivity() instanceof FragmentChangeActivity) {

					detailFragment.setCheckBackBtn(CATEGORY);
					// The tapped position is looked up in the list the adapter reports, not in
					// main.
					Exhibitor exhibitor = listAdapter
							.getArrayList().get(arg2);
					
					detailFragment.setExhibitor(exhibitor);

					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();

					fca.switchContent(detailFragment);
				}
			}
		});

		SharedPreferences preferences = getActivity().getSharedPreferences("INMAPS", Context.MODE_PRIVATE);

		// Search Bar Filter Area
		editTextSearch.setText(preferences.getString("FILTER_CATEGORY", ""));
		// The saved text is set before the TextWatcher is attached, so restoring it does not
		// trigger a preference write; the filter then gets the trimmed saved value.
		if (listAdapter != null) {
			listAdapter.getFilter().filter(preferences.getString("FILTER_CATEGORY", "").trim());
		}

		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each change saves the trimmed text synchronously with commit, then filters with
				// the value just read back; for example, " bar " is stored and filtered as "bar".
				SharedPreferences pre = getActivity().getSharedPreferences("INMAPS", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pre.edit();
				ed.putString("FILTER_CATEGORY", s.toString().trim() + "");
				ed.commit();
				listAdapter.getFilter().filter(pre.getString("FILTER_CATEGORY", ""));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return view;
	}

}
