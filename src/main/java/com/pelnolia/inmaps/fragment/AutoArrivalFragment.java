/*
 * Shows the auto_arrival layout with an underlined link that opens a website in an external
 * browser, and hides the host's back button and the soft keyboard when the view is built.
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
import android.widget.Button;
import android.widget.TextView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

public class AutoArrivalFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = AutoArrivalFragment.class.getSimpleName();
	private int index = 1;

	public AutoArrivalFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.auto_arrival, null);
		
		Log.d(TAG, "onCreateView called");

		// back button hide
		Button btnBackView = (Button) ((FragmentChangeActivity) getActivity()).findViewById(R.id.btn_back);
		// The cast requires the host to be FragmentChangeActivity with btn_back in its layout. The
		// button keeps this visibility after the fragment leaves, until another screen changes it.
		btnBackView.setVisibility(View.GONE);

		TextView textViewLink = (TextView) view.findViewById(R.id.txt_link);
		
		// underline
		textViewLink.setPaintFlags(textViewLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// The fragment handles the click itself; onClick dispatches on the view id.
		textViewLink.setOnClickListener(this);
		
		// Hide soft keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.txt_link:
			// open browser
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.autostrade.it/"));
			// ACTION_VIEW with an http Uri lets the system pick a browser, and startActivity
			// throws ActivityNotFoundException if no app can handle it.
			startActivity(browserIntent);
			break;
		}
	}
}
