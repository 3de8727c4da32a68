package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.home;
import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static com.pelnolia.inmaps.AppScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * The fragment currently in content_frame decides which screen is showing.
	 */
	private static Object content(FragmentChangeActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Mappa opens the map screen: IndoorsSurfaceFragmentTest starts there from home. */
	@Test
	public void homesChoicesOpenTheEventsAndTheExhibitors() {
		// Each choice must replace the content with its own list screen.
		assertTrue(content(openFromHome(R.id.txt_eventi)) instanceof EventiListFragment);
		assertTrue(content(openFromHome(R.id.txt_espositori)) instanceof ExhibitorListFragment);
	}

	@Test
	public void theLogoAndTheDrawersLinkStartABrowserWithTheirAddress() {
		FragmentChangeActivity home = home();
		// The logo and the drawer link each start ACTION_VIEW with their own address. The intents
		// are read in the order they were started.
		tap(home.findViewById(R.id.imgview_logo));
		Intent logo = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, logo.getAction());
		assertEquals("http://venue-guide.example", logo.getDataString());

		tap(home.findViewById(R.id.textview_browselink));
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://fair.example/cosa-ne-pensi", link.getDataString());
	}
}
