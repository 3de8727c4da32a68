/*
 * Home menu offering three text entries and a clickable logo. Each entry starts
 * FragmentChangeActivity with an "ACTIVITY" extra that picks the section: txt_espositori sends 1,
 * txt_mappa sends 2 and txt_eventi sends 3. The logo opens a web page in the browser. Every click
 * first clears both saved search filters, so any section opened from here starts with an empty
 * search.
 */
package com.pelnolia.inmaps.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

/**
 * This class displays three options i.e. EVENTI, MAPPA, ESPOSITORI.
 * 
 * 
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Set in onCreateView and used later as the Intent context in onClick.
	 */
	Context mContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, null);

		Log.d(TAG, "onCreateView called");
		mContext = getActivity();

		((FragmentChangeActivity) getActivity())
				.findViewById(R.id.btn_back).setVisibility(View.GONE);

		// The font is loaded from the app assets on each view creation and applied to the three
		// menu entries.
		Typeface typeface = Typeface.createFromAsset(getActivity()
				.getAssets(), "titillium_web_regular.ttf");
		((TextView) view.findViewById(R.id.txt_eventi)).setTypeface(typeface);
		((TextView) view.findViewById(R.id.txt_mappa)).setTypeface(typeface);
		((TextView) view.findViewById(R.id.txt_espositori))
				.setTypeface(typeface);

		view.findViewById(R.id.txt_eventi)
				.setOnClickListener(this);
		view.findViewById(R.id.txt_mappa).setOnClickListener(this);
		view.findViewById(R.id.txt_espositori)
				.setOnClickListener(this);

		// The logo shares the fragment's single onClick handler, which tells the clicked views
		// apart by id.
		view.findViewById(R.id.imgview_logo)
				.setOnClickListener(this);

		// The decor view's token closes the keyboard regardless of which view in the window opened
		// it.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Reset the saved search filters
		SharedPreferences preferences = getActivity()
				.getSharedPreferences("INMAPS", Context.MODE_PRIVATE);
		// Both filters are emptied before the switch, so this happens for every clicked view,
		// including the logo. "FILTER_EXHIBITOR" is the key ExhibitorListFragment restores its
		// search from.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("FILTER_CATEGORY", "");
		editor.putString("FILTER_EXHIBITOR", "");
		editor.commit();

		switch (v.getId()) {
		case R.id.imgview_logo:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://venue-guide.example"));
			startActivity(browserIntent);
			break;
		case R.id.txt_eventi:
			startActivity(new Intent(mContext, FragmentChangeActivity.class)
					.putExtra("ACTIVITY", 3));
			break;

		case R.id.txt_mappa:
			startActivity(new Intent(mContext, FragmentChangeActivity.class)
					.putExtra("ACTIVITY", 2));
			break;

		case R.id.txt_espositori:
			startActivity(new Intent(mContext, FragmentChangeActivity.class)
					.putExtra("ACTIVITY", 1));
			break;
		}

	}

}
