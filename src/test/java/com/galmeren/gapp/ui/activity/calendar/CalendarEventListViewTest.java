/*
 * Builds calendar list rows with the app's own context under Robolectric and checks their child
 * views. A row given a reminder value and "1" gets a bell image before a green subject. A row
 * given an empty reminder and "0" holds only a white subject.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventListViewTest {

	@Test
	public void eventWithReminderShowsBellFromAppResources() {
		Context context = RuntimeEnvironment.getApplication();
		// The last argument becomes the row's view id, and the row must accept clicks.
		CalendarEventListView row = new CalendarEventListView(context, "Standup", "15", "1", 42);

		assertEquals(2, row.getChildCount());
		ImageView bell = (ImageView) row.getChildAt(0);
		assertNotNull(bell.getDrawable());
		TextView subject = (TextView) row.getChildAt(1);
		assertEquals("Standup", subject.getText().toString());
		assertEquals(Color.GREEN, subject.getCurrentTextColor());
		assertEquals(42, row.getId());
		assertTrue(row.isClickable());
	}

	@Test
	public void eventWithoutReminderHasNoBell() {
		Context context = RuntimeEnvironment.getApplication();
		CalendarEventListView row = new CalendarEventListView(context, "Lunch", "", "0", 7);

		assertEquals(1, row.getChildCount());
		assertEquals(Color.WHITE, ((TextView) row.getChildAt(0)).getCurrentTextColor());
	}
}
