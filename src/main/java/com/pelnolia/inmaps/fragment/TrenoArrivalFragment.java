/*
 * Train information page with a single underlined link that opens a website in the browser. When
 * its view is created, it hides the host's back button and closes any open keyboard, as the other
 * arrival pages do.
 */
package com.pelnolia.inmaps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
 * This class is used to display train option.
 * 
 */

public class TrenoArrivalFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = TrenoArrivalFragment.class
			.getSimpleName();
	private int index = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.treno_arrival, null);

		Log.d(TAG, "onCreateView called");

		((FragmentChangeActivity) getActivity())
				.findViewById(R.id.btn_back).setVisibility(View.GONE);

		TextView textViewLink = ((TextView) view.findViewById(R.id.txt_link));
		// OR-ing the flag keeps the existing paint flags and adds underlining to them.
		textViewLink.setPaintFlags(textViewLink.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		textViewLink.setOnClickListener(this);

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token closes the keyboard no matter which view opened it.
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only txt_link is registered with this listener, so this switch has just one case.
		switch (v.getId()) {
		case R.id.txt_link:

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.trenitalia.it/"));
			startActivity(browserIntent);

			break;
		}

	}
}
