package com.pelnolia.inmaps;

import static com.pelnolia.inmaps.AppScreens.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnolia.inmaps.database.DBQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Covers the splash, the first-start notice and the one-time storing of rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private static String text(FragmentChangeActivity activity, int id) {
		TextView textView = (TextView) activity.findViewById(id);
		assertTrue(textView.isShown());
		return textView.getText().toString();
	}

	@Test
	public void splashOpensTheHomeScreenWithTheBetaNoticeUntilOkIsPressed() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStartedActivity(splash);
		assertNotNull("the splash opens no screen", next);
		assertEquals(FragmentChangeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class, next).setup().get();
		// The notice is shown through the looper, so it appears only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Eventi", text(home, R.id.txt_eventi));
		assertEquals("Mappa", text(home, R.id.txt_mappa));
		assertEquals("Espositori", text(home, R.id.txt_espositori));
		assertFalse(home.findViewById(R.id.btn_back).isShown());

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(home.getString(R.string.avviso), shadowOf(notice).getTitle().toString());
		assertEquals(home.getString(
				R.string.questa_una_versione_beta_ti_preghiamo_di_aiutarci_a_migliorarla_lasciando_nell_apposita_sezione_il_tuo_feedback_dopo_l_utilizzo_buon_divertimento_),
				shadowOf(notice).getMessage().toString());

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		// OK stores IS_FIRST as false in preferences named after app_name. A missing key reads as
		// true, which counts as a first start.
		assertFalse(home.getSharedPreferences(home.getString(R.string.app_name), 0).getBoolean("IS_FIRST", true));

		Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A second start shows no new dialog, so the latest dialog is still the dismissed one.
		assertSame("the notice comes back", notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSplashTurnedDuringItsDelayOpensTheHomeScreenOnce() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Recreated during the splash delay, the activity must start the home screen exactly once.
		SplashActivity turned = controller.recreate().get();
		assertNotNull(nextStartedActivity(turned));
		// Waits 500 ms of real time. Any second start of the home screen in that time fails the
		// test.
		Thread.sleep(500);
		assertNull(shadowOf(turned).getNextStartedActivity());
	}

	@Test
	public void theSplashStoresItsRowsOnlyOnTheFirstStart() {
		// Two starts in a row. The counts below hold only if the second start stores nothing
		// again.
		Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
		Robolectric.buildActivity(SplashActivity.class).setup().get().finish();

		DBQuery dbQuery = new DBQuery(RuntimeEnvironment.getApplication());
		assertEquals(2, dbQuery.getEventiDayFromDB("").size());
		assertEquals(1, dbQuery.getExhibitionInfo("8G210").size());
		assertEquals("CRONO", dbQuery.getExhibitionName("8G210"));
	}
}
