/*
 * Shows the splash layout, resets the two filter preferences, and seeds the database with built-in
 * events and exhibitors on first run. After SPLASH_TIMEOUT milliseconds it opens
 * FragmentChangeActivity and finishes. Whether to seed is decided by a "DB" flag kept in the
 * separate "INMAP" preferences file, not in "INMAPS".
 */
package com.pelnolia.inmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.pelnolia.inmaps.database.DBQuery;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * These are parallel arrays in which index i of the id, title and day arrays forms one event.
	 * The loop runs to arrayEventiTitle.length (2), so only the first two relator entries are
	 * read.
	 */
	String[] arrayEventiId = { "8G210", "7P013, 8P013" };
	String[] arrayEventiTitle = { "CRONO - EVENTO", "ATALA SPA - EVENTO 3" };
	String[] arrayEventiDay = { "22/09/2012 10.00", "23/09/2012 10.30" };
	String[] arrayEventiRelator = { "pinco palla", "pinco palla", "pinco palla", "pinco palla" };

	String[] arrayExhibitorId = { "8G210" };
	String[] arrayExhibitorTitle = { "CRONO" };
	String[] arrayExhibitorSubTitle = { "" };

	/**
	 * Delay in milliseconds before proceed runs.
	 */
	public static final int SPLASH_TIMEOUT = 3000;
	public static final String INMAP = "INMAP";

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		SharedPreferences prefs = getSharedPreferences("INMAPS",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("FILTER_CATEGORY", "");
		edit.putString("FILTER_EXHIBITOR", "");
		edit.commit();

		putDataInDatabase();

		timer = new Timer();

		// The TimerTask runs on the timer's background thread, not on the UI thread, once
		// SPLASH_TIMEOUT has elapsed.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				proceed();
			}
		}, SPLASH_TIMEOUT);
	}

	@Override
	protected void onDestroy() {
		// a splash made anew when the phone turns schedules its own timer
		timer.cancel();
		super.onDestroy();
	}

	private void putDataInDatabase() {

		SharedPreferences prefs = getSharedPreferences(INMAP,
				Context.MODE_PRIVATE);

		// The default of true makes a fresh install seed the data. The flag is written false only
		// after all the inserts, so if an insert throws, the next launch tries again.
		if (prefs.getBoolean("DB", true)) {

			DBQuery dbQuery = new DBQuery(SplashActivity.this);
			int id;
			for (int i = 0; i < arrayEventiTitle.length; i++) {
				id = dbQuery.insertEventi(arrayEventiId[i], arrayEventiTitle[i],
						arrayEventiDay[i], arrayEventiRelator[i]);
				Log.d(TAG, "event inserted id is : " + id);
			}

			for (int i = 0; i < arrayExhibitorId.length; i++) {
				id = dbQuery.insertExhibitor(arrayExhibitorId[i],
						arrayExhibitorTitle[i], arrayExhibitorSubTitle[i]);
				Log.d(TAG, "exhibitor inserted id is : " + id);
			}

			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("DB", false);
			edit.commit();
		} else {
			Log.d(TAG, "Already added : ");
		}

	}

	private void proceed() {

		// If the activity is already finishing, for example because the user left during the
		// delay, the main screen is not launched.
		if (!isFinishing()) {
			Intent i = new Intent(this, FragmentChangeActivity.class);
			startActivity(i);
			finish();
		}
	}
}
