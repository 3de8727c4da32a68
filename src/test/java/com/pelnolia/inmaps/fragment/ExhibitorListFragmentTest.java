package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.openFromHome;
import static com.pelnolia.inmaps.AppScreens.rows;
import static com.pelnolia.inmaps.AppScreens.settle;
import static com.pelnolia.inmaps.AppScreens.storeRows;
import static com.pelnolia.inmaps.AppScreens.tap;
import static com.pelnolia.inmaps.AppScreens.tapRow;
import static com.pelnolia.inmaps.AppScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.adapter.PortfolioListAdapter;
import com.pelnolia.inmaps.database.DBQuery;
import com.pelnolia.inmaps.model.Exhibitor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListFragmentTest {

	private FragmentChangeActivity screen;

	@Before
	public void openTheExhibitors() {
		storeRows();
		screen = openFromHome(R.id.txt_espositori);
	}

	private ListView list() {
		return (ListView) screen.findViewById(R.id.listView_exhibitor);
	}

	@Test
	public void theListShowsTheStoredExhibitorsFromAToZWithHallAndStand() {
		// Sorted ignoring case: lowercase atala comes before Bianchi.
		assertEquals(Arrays.asList("atala | Padiglione  11 Stand  B34", "Bianchi | Padiglione  7 Stand  P013",
				"CRONO | Padiglione  8 Stand  G210", "Zefal | Padiglione  3 Stand  A1"), rows(list()));
	}

	@Test
	public void theSearchKeepsTheNamesStartingWithItsTextAlsoAfterADetailAndBack() {
		((EditText) screen.findViewById(R.id.edt_search)).setText("B ");
		settle();
		assertEquals(Arrays.asList("Bianchi | Padiglione  7 Stand  P013"), rows(list()));

		tapRow(list(), 0);
		// Index 4 is the name: hall label, hall, stand label and stand come first.
		assertEquals("Bianchi", texts(screen.findViewById(R.id.content_frame)).get(4));
		tap(screen.findViewById(R.id.btn_back));
		assertEquals("B", ((EditText) screen.findViewById(R.id.edt_search)).getText().toString());
		assertEquals(Arrays.asList("Bianchi | Padiglione  7 Stand  P013"), rows(list()));
	}

	@Test
	public void aTapOpensTheDetailWithHallStandAndEventsAndBackReturnsToTheList() {
		tapRow(list(), 0);
		assertTrue(screen.findViewById(R.id.btn_back).isShown());
		assertEquals(Arrays.asList("Padiglione", "11", "Stand", "B34", "atala", "Biciclette", "Eventi in programma",
				"Ora", "15:00", "Giorno", "21/09", "Mario Rossi", "Condividi"),
				texts(screen.findViewById(R.id.content_frame)));

		tap(screen.findViewById(R.id.btn_back));
		assertFalse(screen.findViewById(R.id.btn_back).isShown());
		// Back shows all four exhibitors again when no search is set.
		assertEquals(4, rows(list()).size());
	}

	@Test
	public void anExhibitorWithoutEventsShowsItsInfoInstead() {
		// Row 3 is Zefal, which has no events, so its category shows and no event rows follow.
		tapRow(list(), 3);
		assertEquals(Arrays.asList("Padiglione", "3", "Stand", "A1", "Zefal", "Accessori", "Condividi"),
				texts(screen.findViewById(R.id.content_frame)));
	}

	@Test
	public void thePortfolioAdapterShowsARowsOwnExhibitorUnderItsLetterAlsoWhenFiltered() {
		ArrayList<Exhibitor> exhibitors = new DBQuery(screen).getExhibitorFromDB();
		ArrayList<String> names = new ArrayList<String>();
		for (Exhibitor exhibitor : exhibitors) {
			names.add(exhibitor.getExhibitorName());
		}
		ListView list = new ListView(screen);
		PortfolioListAdapter adapter = new PortfolioListAdapter(screen, names, exhibitors, true);
		list.setAdapter(adapter);
		// Each row's section is its first letter in upper case, so atala falls under A.
		for (int i = 0; i < names.size(); i++) {
			assertEquals(names.get(i).substring(0, 1).toUpperCase(),
					adapter.getSections()[adapter.getSectionForPosition(i)].toString().toUpperCase());
		}

		// One row remains, with its section letter, name and category.
		adapter.getFilter().filter("z");
		settle();
		assertEquals(Arrays.asList("Z | Zefal | Accessori"), rows(list));
	}
}
