package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.installSendApp;
import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static com.pelnolia.inmaps.AppScreens.settle;
import static com.pelnolia.inmaps.AppScreens.storeRows;
import static com.pelnolia.inmaps.AppScreens.tap;
import static com.pelnolia.inmaps.AppScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailFragmentTest {

	@Test
	public void aShareGoesToTheInstalledAppOrAToastSaysItIsMissing() throws Exception {
		storeRows();
		FragmentChangeActivity screen = openFromHome(R.id.txt_espositori);
		tapRow((ListView) screen.findViewById(R.id.listView_exhibitor), 0);
		// Only a text/plain mail app is installed. Facebook then shows app_not_found, while
		// Twitter shows its own install message.
		installSendApp(screen, "com.example.mail", "text/plain");

		tap(screen.findViewById(R.id.img_facebook));
		assertEquals(screen.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
		tap(screen.findViewById(R.id.img_twitter));
		assertEquals(screen.getString(R.string.please_install_twitter_app_for_sharing_details),
				ShadowToast.getTextOfLatestToast());

		// Once both packages are installed, Facebook is started directly by package. Twitter goes
		// through a chooser, with its intent in EXTRA_INTENT.
		installSendApp(screen, "com.facebook.katana", "text/plain");
		installSendApp(screen, "com.twitter.android", "text/plain");
		tap(screen.findViewById(R.id.img_facebook));
		Intent facebook = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, facebook.getAction());
		assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
		// Row 0 is atala in hall 11, stand B34, so the share text ends in "11B34".
		assertEquals("Vieni a trovarci in fiera, padiglione e stand 11B34", facebook.getStringExtra(Intent.EXTRA_TEXT));

		tap(screen.findViewById(R.id.img_twitter));
		Intent twitter = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(screen.getString(R.string.share_msg) + "11B34", twitter.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookOnADetailTheTurnedPhoneRestoredKeepsTheDetail() {
		storeRows();
		ActivityController<FragmentChangeActivity> controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		settle();
		tap(controller.get().findViewById(R.id.textview_espositiori));
		tapRow((ListView) controller.get().findViewById(R.id.listView_exhibitor), 0);
		// Turned while on the detail, the restored screen must still share and keep the detail as
		// content.
		FragmentChangeActivity turned = controller.recreate().get();
		settle();
		tap(turned.findViewById(R.id.img_facebook));
		assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExhibitorDetailFragment);
	}
}
