package com.pelnolia.inmaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolia.inmaps.database.DBQuery;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's screens for its tests: the data stored as the app stores it (the splash's rows, then the
 * test's own rows through DBQuery), a screen opened from home as a person does, and the texts a screen
 * shows.
 */
public class AppScreens {

	/** The splash's rows (its first start), and three exhibitors in two categories with an event. */
	public static void storeRows() {
		// The splash's first start writes its rows; the rows below are added after them.
		Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
		DBQuery dbQuery = new DBQuery(RuntimeEnvironment.getApplication());
		dbQuery.insertExhibitor("11B34", "atala", "Biciclette");
		dbQuery.insertExhibitor("3A1", "Zefal", "Accessori");
		dbQuery.insertExhibitor("7P013", "Bianchi", "Biciclette");
		dbQuery.insertEventi("11B34", "Prova su strada", "21/09/2013 15.00", "Mario Rossi");
	}

	/** Installs an app with an activity that takes ACTION_SEND of this MIME type, and returns the activity. */
	public static ComponentName installSendApp(Activity screen, String packageName, String mimeType) throws Exception {
		ComponentName send = new ComponentName(packageName, packageName + ".ShareActivity");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(send);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(mimeType);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(send, filter);
		return send;
	}

	/** Waits for the splash's own timer, which starts the next screen and closes the splash. */
	public static Intent nextStartedActivity(SplashActivity splash) throws InterruptedException {
		// Polls every 100 ms for up to 10 s; the result is null if the splash started nothing.
		for (int waited = 0; waited < 10000 && !splash.isFinishing(); waited += 100) {
			Thread.sleep(100);
		}
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The home screen. */
	public static FragmentChangeActivity home() {
		FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		settle();
		return home;
	}

	/** The screen a tap on one of home's choices opens. */
	public static FragmentChangeActivity openFromHome(int choice) {
		FragmentChangeActivity home = home();
		home.findViewById(choice).performClick();
		// The tap only records the intent; the next screen is built from it here.
		Intent next = shadowOf(home).getNextStartedActivity();
		FragmentChangeActivity screen = Robolectric.buildActivity(FragmentChangeActivity.class, next).setup().get();
		settle();
		return screen;
	}

	/** Taps a view, then lets what it started run. */
	public static void tap(View view) {
		view.performClick();
		settle();
	}

	/** Taps a list's row. */
	public static void tapRow(ListView list, int position) {
		// A freshly made row view is passed, with its position also as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Runs what waits on the loopers: the list filters' thread, then the main thread. */
	public static void settle() {
		// The other loopers run first, since what they finish may post to the main thread.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row of a list as its adapter makes it: the texts it shows, joined by " | ". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** The non-empty texts of the visible text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is invisible or gone hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
