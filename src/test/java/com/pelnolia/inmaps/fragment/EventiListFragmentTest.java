package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static com.pelnolia.inmaps.AppScreens.rows;
import static com.pelnolia.inmaps.AppScreens.storeRows;
import static com.pelnolia.inmaps.AppScreens.tap;
import static com.pelnolia.inmaps.AppScreens.tapRow;
import static com.pelnolia.inmaps.AppScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventiListFragmentTest {

	/**
	 * The Sabato, Domenica and Lunedì tabs select the events of 21/09, 22/09 and 23/09 in turn.
	 */
	private static final String CRONO = "CRONO - EVENTO | pinco palla/ il 22/09 ore 10.00";
	private static final String ATALA = "ATALA SPA - EVENTO 3 | pinco palla/ il 23/09 ore 10.30";
	private static final String PROVA = "Prova su strada | Mario Rossi/ il 21/09 ore 15.00";

	private FragmentChangeActivity screen;

	@Before
	public void openTheEvents() {
		storeRows();
		screen = openFromHome(R.id.txt_eventi);
	}

	private ListView list() {
		return (ListView) screen.findViewById(R.id.listView_eventi);
	}

	private void assertTab(int tab, String... rows) {
		tap(screen.findViewById(tab));
		assertEquals(Arrays.asList(rows), rows(list()));
		// The tapped tab must get a plain light_blue ColorDrawable. Any other background type
		// fails the cast.
		assertEquals(screen.getResources().getColor(R.color.light_blue),
				((ColorDrawable) screen.findViewById(tab).getBackground()).getColor());
	}

	@Test
	public void theDayTabsShowTheEventsOfTheirDay() {
		// With no tab chosen, all events show in stored order, not by date.
		assertEquals(Arrays.asList(CRONO, ATALA, PROVA), rows(list()));
		assertTab(R.id.txtSabato, PROVA);
		assertTab(R.id.txtDomenica, CRONO);
		assertTab(R.id.txtLuned, ATALA);
		assertTab(R.id.txtTuti, CRONO, ATALA, PROVA);
	}

	@Test
	public void aTapOpensTheEventsDetailAndBackReturnsToTheEvents() {
		// Row 1 is ATALA. The detail lists hall, stand, name, then the event's time, day and
		// person.
		tapRow(list(), 1);
		assertEquals(Arrays.asList("Padiglione", "7", "Stand", "P013, 8P013", "ATALA SPA - EVENTO 3", "Eventi in programma",
				"Ora", "10:30", "Giorno", "23/09", "pinco palla"), texts(screen.findViewById(R.id.content_frame)));

		tap(screen.findViewById(R.id.btn_back));
		assertTrue(list().isShown());
	}
}
