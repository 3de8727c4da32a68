package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.home;
import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static com.pelnolia.inmaps.AppScreens.settle;
import static com.pelnolia.inmaps.AppScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlavik.library.LibraryHost;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private static Object content(FragmentChangeActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void homesChoicesOpenTheEventsTheMapAndTheExhibitors() throws Exception {
		assertTrue(content(openFromHome(R.id.txt_eventi)) instanceof EventiListFragment);
		assertTrue(content(openFromHome(R.id.txt_espositori)) instanceof ExhibitorListFragment);
		LibraryHost host = new LibraryHost();
		try {
			assertTrue(content(openFromHome(R.id.txt_mappa)) instanceof IndoorsSurfaceFragment);
			// The placeholder key is refused: the map screen lets the Worker go before the test ends.
			for (int waited = 0; waited < 30000 && shadowOf(host.app).getUnboundServiceConnections().isEmpty(); waited += 20) {
				settle();
				Thread.sleep(20);
			}
		} finally {
			host.destroy();
		}
	}

	@Test
	public void theLogoAndTheDrawersLinkStartABrowserWithTheirAddress() {
		FragmentChangeActivity home = home();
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
