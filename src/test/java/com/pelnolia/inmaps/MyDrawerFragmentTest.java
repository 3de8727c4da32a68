package com.pelnolia.inmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.pelnolia.inmaps.fragment.EventiListFragment;
import com.pelnolia.inmaps.fragment.HomeFragment;
import com.pelnolia.inmaps.fragment.TexiArrivalFragment;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test starts a fresh FragmentChangeActivity. Tasks posted to the main looper run only when a
 * test idles it, so every step that posts work is followed by idle().
 */
@RunWith(RobolectricTestRunner.class)
public class MyDrawerFragmentTest {

	/**
	 * markers() matches titles as case-insensitive substrings, so no title here may contain
	 * another, or the count of 1 fails. The no-break space in the entrance title must match the
	 * app's title exactly.
	 */
	private static final String[] PARKING_TITLES = { "Parcheggio Fiera", "Parcheggio Stazione", "Parcheggio Nord",
			"Parcheggio Est", "Parcheggio Ovest", "Parcheggio Via Trieste", "Parcheggio Sud",
			"Parcheggio scambiatore Via San Marco" };
	private static final String[] ENTRANCE_TITLES = { "Ingresso di via Carlo Goldoni",
			"Ingresso & biglietteria\u00a0via Nicolò Tommaseo", "Ingresso via Nicolò Tommaseo" };

	private ActivityController<FragmentChangeActivity> controller;
	private FragmentChangeActivity activity;

	@Before
	public void startTheApp() {
		controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		activity = controller.get();
		// A zero duration runs only the tasks already due, such as the first fragment commit,
		// without moving the clock.
		idle(Duration.ZERO);
	}

	/** Turning the phone: the activity is made anew from its saved state. */
	private void turnThePhone() {
		// recreate() destroys the old instance, so the field must point at the new one before any
		// view is looked up.
		activity = controller.recreate().get();
		idle(Duration.ZERO);
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private void tap(int id) {
		assertTrue(activity.findViewById(id).performClick());
		// Advances the clock 300 ms, so work the click posts with a shorter delay has run before
		// the next check.
		idle(Duration.ofMillis(300));
	}

	private Object content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static int resourceOf(Drawable drawable) {
		// The drawable is compared by the resource id it was inflated from, since drawables from
		// the same resource are not equal objects.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The markers on the screen's content, each an image described by its title. */
	private ArrayList<View> markers(String title) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.content_frame).findViewsWithText(found, title,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found;
	}

	private void assertInfoWindow(String title, String snippet) {
		// get(0) throws when no marker has this title. The click shows that marker's info window,
		// whose title and snippet views are looked up in the activity.
		assertTrue(markers(title).get(0).performClick());
		assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(snippet, ((TextView) activity.findViewById(R.id.snippet)).getText().toString());
	}

	@Test
	public void theBarOpensTheDrawerAndATappedEntryIsHighlightedReplacesTheContentAndClosesIt() {
		View menu = activity.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());

		tap(R.id.btn_menu);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertTrue(menu.isShown());

		tap(R.id.textview_eventi);
		assertTrue(content() instanceof EventiListFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertFalse(menu.isShown());
		// The tapped entry is highlighted and the others keep their normal background.
		assertEquals(R.drawable.bg_menu_hover, resourceOf(activity.findViewById(R.id.textview_eventi).getBackground()));
		assertEquals(R.drawable.bg_menu_normal,
				resourceOf(activity.findViewById(R.id.textview_espositiori).getBackground()));
		// The chosen screen must survive recreation, not fall back to the home screen.
		turnThePhone();
		assertTrue(content() instanceof EventiListFragment);
		assertTrue(activity.findViewById(R.id.listView_eventi).isShown());

		tap(R.id.btn_menu);
		tap(R.id.img_home);
		assertTrue(content() instanceof HomeFragment);
		// The menu frame is looked up again because the activity is a new instance after the
		// earlier turn.
		assertFalse(activity.findViewById(R.id.menu_frame).isShown());
		turnThePhone();
		assertTrue(content() instanceof HomeFragment);
		assertTrue(activity.findViewById(R.id.txt_eventi).isShown());
	}

	@Test
	public void comeArrivareExpandsAndCollapsesItsSubmenuWithTheArrowTurningAndKeepsTheHighlight() {
		tap(R.id.textview_eventi);
		View submenu = activity.findViewById(R.id.linear_list_sub_come_arrivare);
		ImageView arrow = (ImageView) activity.findViewById(R.id.img_arrow_come_arrivare);

		tap(R.id.textview_come_arrivare);
		assertEquals(View.VISIBLE, submenu.getVisibility());
		assertEquals(R.drawable.ic_top_aerrow, resourceOf(arrow.getDrawable()));
		assertEquals(R.drawable.bg_menu_hover, resourceOf(activity.findViewById(R.id.textview_eventi).getBackground()));

		tap(R.id.textview_come_arrivare);
		assertEquals(View.GONE, submenu.getVisibility());
		assertEquals(R.drawable.ic_bottom_aerrow, resourceOf(arrow.getDrawable()));
	}

	@Test
	public void theTaxiScreenCallsTheTaxiOpensItsSiteAndOffersAMailApp() throws Exception {
		tap(R.id.textview_come_arrivare);
		tap(R.id.textview_taxi);
		assertTrue(content() instanceof TexiArrivalFragment);

		tap(R.id.txt_call);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:049.651333", call.getDataString());

		tap(R.id.txt_link);
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.taxipadova.it/", site.getDataString());

		// The mail app is installed before the tap so the chooser has a target. The mail intent
		// itself travels inside the chooser as EXTRA_INTENT.
		ComponentName mail = AppScreens.installSendApp(activity, "com.example.mail", "*/*");
		tap(R.id.txt_email);
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@taxipadova.it", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(mail, activity.getPackageManager().queryIntentActivities(email, 0).get(0).activityInfo.getComponentName());
	}

	@Test
	public void theMapTheActivitySetsUpStaysTheContentWhenThePhoneTurns() {
		// The map is set up directly rather than through a drawer tap.
		activity.setUpMapIfNeeded();
		idle(Duration.ZERO);
		turnThePhone();
		assertTrue(content() instanceof SupportMapFragment);
	}

	@Test
	public void theParkingMapHoldsEightMarkersAfterItsDelayAndTheEntrancesMapThree() {
		tap(R.id.textview_parcheggi);
		// Right after the tap there are no markers yet. Three seconds is enough for them all to
		// appear.
		assertEquals(0, markers(PARKING_TITLES[0]).size());
		idle(Duration.ofSeconds(3));
		for (String title : PARKING_TITLES) {
			assertEquals(title, 1, markers(title).size());
		}
		assertInfoWindow(PARKING_TITLES[1], activity.getString(R.string.park_dis2));

		// the map on screen is kept and takes the entrances in place of the parking
		tap(R.id.textview_Ingressi);
		idle(Duration.ofSeconds(3));
		for (String title : ENTRANCE_TITLES) {
			assertEquals(title, 1, markers(title).size());
		}
		// The parking markers are cleared, not left beside the entrances.
		assertEquals(0, markers(PARKING_TITLES[0]).size());
		// the entrances have no snippet: their window shows the title alone
		assertInfoWindow(ENTRANCE_TITLES[2], "");
	}
}
