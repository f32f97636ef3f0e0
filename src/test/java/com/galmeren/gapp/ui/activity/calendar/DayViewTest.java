/*
 * Tests the calendar day view through the shared CalendarTestData helpers, with three stored
 * events: one on March 13 and one on March 14, 2024, and one on April 10. Each test starts the
 * view, waits until its dayView exists and draws it. Drawing is needed because the fields checked
 * here are filled by it: slotGrid of per-hour event strings, and hourRanges and hourBounds of
 * screen coordinates. Taps and flings are passed straight to the gesture methods, and each move to
 * another day is waited out with waitForThreads before the next draw.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The day view: the day's events by hour, the next and previous day, a picked date. */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

	@Before
	public void setUp() {
		reset();
		// The events from 10 to 11 and from 12 to 13 fall on consecutive days, so moving one day
		// swaps which of the two is shown.
		event("W1", "Standup", "20240313T100000", "20240313T110000");
		event("W4", "Lunch", "20240314T120000", "20240314T130000");
		event("W3", "Planning", "20240410T090000", "20240410T093000");
	}

	/**
	 * Opens March 13 with hour 9 selected and draws it once.
	 */
	private CalendarDayView open() throws Exception {
		Intent i = new Intent(app(), CalendarDayView.class).putExtra("DAY_VIEW_DATE", "20240313").putExtra("DAY_VIEW_HOUR", 9);
		CalendarDayView day = start(CalendarDayView.class, i, d -> d.dayView != null);
		draw(day.dayView);
		return day;
	}

	/**
	 * Takes the part of a stored box before "~", read as four "&"-separated numbers, and taps the
	 * midpoint of the first pair across and the second pair down; for "10&50&100&140" the tap
	 * lands at 30, 120.
	 */
	private static MotionEvent tapOn(String box) {
		String[] f = box.split("~")[0].split("&");
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (Float.parseFloat(f[0]) + Float.parseFloat(f[1])) / 2,
				(Float.parseFloat(f[2]) + Float.parseFloat(f[3])) / 2, 0);
	}

	@Test
	public void showsTheDaysEventsAndOpensOne() throws Exception {
		CalendarDayView day = open();
		assertEquals("Wednesday, March 13, 2024", day.dateLabel);
		assertTrue(day.slotGrid[10][0].startsWith("W1\u001d") && day.slotGrid[10][0].endsWith("Standup"));

		// the first tap selects the event and shows its bubble, the second opens it
		MotionEvent tap = tapOn(day.hourRanges[10]);
		day.onSingleTapUp(tap);
		assertEquals("W1", day.selectedServerId);
		// Drawing again lets the view show the bubble for the selection.
		draw(day.dayView);
		assertTrue(day.bubblePopup.isShowing());
		assertEquals("Standup", ((TextView) day.bubbleView.findViewById(R.id.event_title)).getText().toString());
		assertEquals("Room 1", ((TextView) day.bubbleView.findViewById(R.id.where)).getText().toString());
		// The same spot tapped again opens the selected event.
		day.onSingleTapUp(tap);
		Intent opened = shadowOf(day).getNextStartedActivity();
		// Other started activities are skipped until the event view's intent is found.
		while (opened != null && !opened.getComponent().getClassName().equals(CalendarDayEventView.class.getName()))
			opened = shadowOf(day).getNextStartedActivity();
		assertEquals("W1", opened.getStringExtra("SEARCH_SERVERID"));
	}

	@Test
	public void anEveningHourIsAmongTheHoursDrawn() throws Exception {
		Intent i = new Intent(app(), CalendarDayView.class).putExtra("DAY_VIEW_DATE", "20240313").putExtra("DAY_VIEW_HOUR", 20);
		CalendarDayView day = start(CalendarDayView.class, i, d -> d.dayView != null);
		draw(day.dayView);
		// The hour passed in becomes the selected hour.
		assertEquals(20, day.selectedHour);
		// Drawing with hour 20 selected must also lay out that hour's row.
		assertNotNull(day.hourBounds[20][0]);
	}

	@Test
	public void movesToTheNextAndPreviousDay() throws Exception {
		CalendarDayView day = open();
		// Menu item FIRST + 5 moves to the next day.
		shadowOf(day).clickMenuItem(Menu.FIRST + 5);
		// The day is loaded off the main thread, so the label is checked only after those threads
		// finish.
		waitForThreads();
		assertEquals("Thursday, March 14, 2024", day.dateLabel);
		draw(day.dayView);
		assertTrue(day.slotGrid[12][0].endsWith("Lunch"));

		// A fling from x 100 to x 400, left to right, goes back one day.
		day.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 300, 0), 1000, 0);
		waitForThreads();
		assertEquals("Wednesday, March 13, 2024", day.dateLabel);
		draw(day.dayView);
		assertTrue(day.slotGrid[10][0].endsWith("Standup"));
		// The length check keeps an empty noon row from throwing; either way, no event may fill
		// noon on the 13th.
		assertEquals(null, day.slotGrid[12].length > 0 ? day.slotGrid[12][0] : null);
	}

	@Test
	public void aPickedDateShowsThatDay() throws Exception {
		CalendarDayView day = open();
		// Menu item FIRST + 3 opens a date picker.
		shadowOf(day).clickMenuItem(Menu.FIRST + 3);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 3 counts from zero and is April.
		picker.updateDate(2024, 3, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForThreads();
		assertEquals("Wednesday, April 10, 2024", day.dateLabel);
		draw(day.dayView);
		assertTrue(day.slotGrid[9][0].endsWith("Planning"));
	}

	@Test
	public void aTapBelowTheAllDayRowSelectsTheHour() throws Exception {
		CalendarEvent holiday = event("A1", "Holiday", "20240313T000000", "20240314T000000");
		holiday.setAllDay("1");
		// The holiday is saved with its all-day flag set, so the view reads it as an all-day
		// event.
		CalendarDb db = new CalendarDb(app());
		db.saveCalendarEvent(holiday);
		db.close();
		CalendarDayView day = open();
		// the first hour row is empty: a tap in it selects the hour, one just above it the all-day event
		String[] first = day.hourBounds[day.firstHour];
		day.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240,
				(Float.parseFloat(first[0]) + Float.parseFloat(first[1])) / 2, 0));
		// An empty server id means no event is selected.
		assertEquals("", day.selectedServerId);
		assertEquals(day.firstHour, day.selectedHour);
		// One pixel above the first hour row lies the all-day row.
		day.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, Float.parseFloat(first[0]) - 1, 0));
		assertEquals("A1", day.selectedServerId);
	}
}
