package com.pelnolia.inmaps.fragment;

import static com.pelnolia.inmaps.AppScreens.home;
import static com.pelnolia.inmaps.AppScreens.rows;
import static com.pelnolia.inmaps.AppScreens.settle;
import static com.pelnolia.inmaps.AppScreens.storeRows;
import static com.pelnolia.inmaps.AppScreens.tap;
import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.adapter.SeparatedListAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesListFragmentTest {

	@Test
	public void theCategoriesShowOneListWithAHeaderPerCategoryAndTheSearchFiltersByName() {
		// Rows are stored before the home screen opens, so the list reads them.
		storeRows();
		FragmentChangeActivity screen = home();
		tap(screen.findViewById(R.id.textview_categorie));
		ListView list = (ListView) screen.findViewById(R.id.list_countries);
		// Rows come in section order, not alphabetically, with a header row for each category.
		assertEquals(Arrays.asList("CRONO | Padiglione  8 Stand  G210", "Accessori | Zefal | Padiglione  3 Stand  A1",
				"Biciclette | Bianchi | Padiglione  7 Stand  P013", "atala | Padiglione  11 Stand  B34"), rows(list));

		((EditText) screen.findViewById(R.id.edt_search)).setText("z");
		settle();
		assertEquals(Arrays.asList("Accessori | Zefal | Padiglione  3 Stand  A1"), rows(list));
	}

	@Test
	public void aSeparatedListSearchedForALaterSectionShowsThatSectionsTitle() {
		FragmentChangeActivity screen = home();
		SeparatedListAdapter adapter = new SeparatedListAdapter(screen);
		adapter.addSection("Accessori", new ArrayAdapter<String>(screen, R.layout.list_header, new String[] { "Zefal" }));
		adapter.addSection("Biciclette", new ArrayAdapter<String>(screen, R.layout.list_header, new String[] { "atala", "Bianchi" }));
		ListView list = new ListView(screen);
		list.setAdapter(adapter);
		// "bic" matches only the section title Biciclette, and that keeps the header with all of
		// its items.
		adapter.getFilter().filter("bic");
		settle();
		assertEquals(Arrays.asList("Biciclette", "atala", "Bianchi"), rows(list));
	}
}
