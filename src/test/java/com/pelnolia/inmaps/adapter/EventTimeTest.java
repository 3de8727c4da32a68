package com.pelnolia.inmaps.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.database.DBQuery;
import com.pelnolia.inmaps.model.Eventi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventTimeTest {

	@Test
	public void anAfternoonEventShowsItsTimeOnTheTwentyFourHourClock() {
		Context context = RuntimeEnvironment.getApplication();
		DBQuery dbQuery = new DBQuery(context);
		dbQuery.insertEventi("8G210", "CRONO - EVENTO", "21/09/2013 15.00", "pinco palla");
		ArrayList<Eventi> eventi = dbQuery.getEventiDayFromDB("21/");

		View detailRow = new EventDetailAdapter(context, eventi).getView(0, null, null);
		assertEquals("15:00", ((TextView) detailRow.findViewById(R.id.textViewTime)).getText().toString());
		assertEquals("21/09", ((TextView) detailRow.findViewById(R.id.textViewTema)).getText().toString());

		View listRow = new EventiListAdapter(context, eventi).getView(0, null, null);
		assertEquals("pinco palla/ il 21/09 ore 15.00",
				((TextView) listRow.findViewById(R.id.textViewSabato)).getText().toString());
	}
}
