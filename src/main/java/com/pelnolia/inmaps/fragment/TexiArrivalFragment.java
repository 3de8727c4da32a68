/*
 * Taxi information page with three actions: an underlined link that opens a website, an underlined
 * email address that opens a mail-app chooser, and a call button that dials a fixed number. Like
 * the other pages, it hides the host's back button and closes the keyboard when its view is
 * created.
 */
package com.pelnolia.inmaps.fragment;

import android.content.ActivityNotFoundException;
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
 * This class is used to display taxi option.
 * 
 */

public class TexiArrivalFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = TexiArrivalFragment.class.getSimpleName();
	private int index = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.texi_arrival, null);

		Log.d(TAG, "onCreateView called");

		((FragmentChangeActivity) getActivity())
				.findViewById(R.id.btn_back).setVisibility(View.GONE);

		TextView textViewLink = ((TextView) view.findViewById(R.id.txt_link));
		// OR-ing the flag keeps the TextView's existing paint flags and adds underlining to them.
		textViewLink.setPaintFlags(textViewLink.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		textViewLink.setOnClickListener(this);

		TextView textViewEmail = ((TextView) view.findViewById(R.id.txt_email));
		textViewEmail.setPaintFlags(textViewEmail.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		textViewEmail.setOnClickListener(this);

		view.findViewById(R.id.txt_call).setOnClickListener(this);

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_link:

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.taxipadova.it/"));
			startActivity(browserIntent);
			break;

		case R.id.txt_call:

			// ACTION_CALL places the call without stopping at the dialer. Android allows this only
			// when the app holds the call-phone permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:049.651333"));
			startActivity(callIntent);
			break;

		case R.id.txt_email:

			Intent i = new Intent(Intent.ACTION_SEND);
			// The "message/rfc822" type limits the chooser to apps that handle email. EXTRA_EMAIL
			// expects an array of recipient addresses.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "info@taxipadova.it" });
			// When no app can handle the intent, the exception is caught and only logged, so the
			// tap has no visible effect.
			try {
				startActivity(Intent.createChooser(i, "Invia mail ..."));
			} catch (ActivityNotFoundException ex) {
				Log.d(TAG, "There are no email clients installed.");
			}

			break;
		}
	}

}
