package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static com.pelnolia.inmaps.AppScreens.storeRows;
import static com.pelnolia.inmaps.AppScreens.tap;
import static com.pelnolia.inmaps.AppScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailFragmentTest {

	/** Installs an app with an activity that takes shared text. */
	private static void install(FragmentChangeActivity screen, String packageName) throws Exception {
		ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(share, filter);
	}

	@Test
	public void aShareGoesToTheInstalledAppOrAToastSaysItIsMissing() throws Exception {
		storeRows();
		FragmentChangeActivity screen = openFromHome(R.id.txt_espositori);
		tapRow((ListView) screen.findViewById(R.id.listView_exhibitor), 0);
		install(screen, "com.example.mail");

		tap(screen.findViewById(R.id.img_facebook));
		assertEquals(screen.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
		tap(screen.findViewById(R.id.img_twitter));
		assertEquals(screen.getString(R.string.please_install_twitter_app_for_sharing_details),
				ShadowToast.getTextOfLatestToast());

		install(screen, "com.facebook.katana");
		install(screen, "com.twitter.android");
		tap(screen.findViewById(R.id.img_facebook));
		Intent facebook = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, facebook.getAction());
		assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
		assertEquals("Vieni a trovarci in fiera, padiglione e stand 11B34", facebook.getStringExtra(Intent.EXTRA_TEXT));

		tap(screen.findViewById(R.id.img_twitter));
		Intent twitter = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(screen.getString(R.string.share_msg) + "11B34", twitter.getStringExtra(Intent.EXTRA_TEXT));
	}
}
