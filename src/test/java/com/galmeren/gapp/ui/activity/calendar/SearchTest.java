/*
 * Stores two events, Standup and Review, and drives the search form into the result list. search()
 * types the text, presses Go and returns the intent the form starts, and the result screen is
 * built from that intent. The tests cover trimming and matching, what a result row shows and
 * opens, and the no-result and blank-input cases.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Searching events by text: the results, opening one, and the empty search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		reset();
		event("W1", "Standup", "20240313T100000", "20240313T110000");
		event("W2", "Review", "20240320T140000", "20240320T150000");
	}

	private Intent search(String text) {
		SearchEvent search = Robolectric.buildActivity(SearchEvent.class).setup().get();
		((EditText) search.findViewById(R.id.editTxtEventName)).setText(text);
		search.findViewById(R.id.btnGoSearchEvent).performClick();
		return shadowOf(search).getNextStartedActivity();
	}

	@Test
	public void findsEventsByTextAndOpensOne() {
		Intent results = search(" stand ");
		// The text is trimmed before it is passed on, and lower-case "stand" still finds
		// "Standup", so the match ignores case.
		assertEquals("stand", results.getStringExtra("SEARCH_TEXT"));
		SearchEventResult list = Robolectric.buildActivity(SearchEventResult.class, results).setup().get();
		ListView view = (ListView) list.findViewById(R.id.listEventSearch);
		assertEquals(1, view.getAdapter().getCount());
		LinearLayout row = (LinearLayout) view.getAdapter().getView(0, null, view);
		// The title is the row's last child.
		assertEquals("Standup", ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
		row.performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(CalendarDayEventView.class.getName(), opened.getComponent().getClassName());
		assertEquals("W1", opened.getStringExtra("SEARCH_SERVERID"));
	}

	@Test
	public void aSearchWithoutResultsSaysSo() {
		SearchEventResult list = Robolectric.buildActivity(SearchEventResult.class, search("party")).setup().get();
		ListView view = (ListView) list.findViewById(R.id.listEventSearch);
		LinearLayout row = (LinearLayout) view.getAdapter().getView(0, null, view);
		// With no match the list still has one row, and its first child carries the no-result
		// text.
		assertEquals(list.getString(R.string.calendar_no_result), ((TextView) row.getChildAt(0)).getText().toString());
	}

	@Test
	public void anEmptySearchAsksForText() {
		SearchEvent search = Robolectric.buildActivity(SearchEvent.class).setup().get();
		((EditText) search.findViewById(R.id.editTxtEventName)).setText("   ");
		search.findViewById(R.id.btnGoSearchEvent).performClick();
		// Text of only spaces counts as empty: nothing is started, and a warning dialog asks for
		// at least one character.
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		assertEquals(search.getString(R.string.one_character_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
