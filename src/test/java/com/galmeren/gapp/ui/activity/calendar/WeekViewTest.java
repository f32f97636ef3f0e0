/*
 * Opens the week screen on a date over three stored events and reads what painting the grid
 * produced: the month title, each column's day number, the entry at each weekday and hour, and
 * each hour cell's box. Flings and the date picker change the week on worker threads. Each change
 * is therefore followed by waitForThreads and a fresh paint before entries are read.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The week view: events of the calendar database in the grid, other weeks, a picked date. */
@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {

	@Before
	public void setUp() {
		reset();
		event("W1", "Standup", "20240313T100000", "20240313T110000");
		event("W2", "Review", "20240320T140000", "20240320T150000");
		event("W3", "Planning", "20240410T090000", "20240410T093000");
	}

	private CalendarWeekView open(String date) throws Exception {
		Intent i = new Intent(app(), CalendarWeekView.class).putExtra("DAY_VIEW_DATE", date);
		CalendarWeekView week = start(CalendarWeekView.class, i, w -> w.gridView != null);
		draw(week.gridView);
		return week;
	}

	// the entry painted on a weekday (1 Sunday) and hour, or null
	private static String entry(CalendarWeekView week, int weekday, int hour) {
		// Index 0 holds the first entry of that hour: the server id, a 0x1d separator, then the
		// title.
		return week.dayEntries[weekday][hour][0];
	}

	@Test
	public void showsTheWeeksEventsAndOpensOne() throws Exception {
		CalendarWeekView week = open("20240313");
		assertEquals("March 2024", week.monthTitle);
		// Wednesday 13 March 2024 falls in the week starting Sunday 10 March, so the first column
		// shows 10.
		assertEquals(10, week.weekDayNumbers[0]);
		assertTrue(entry(week, 4, 10).startsWith("W1\u001d") && entry(week, 4, 10).endsWith("Standup"));

		// a tap on the box painted for it opens the event
		String[] box = week.hourCells[3][10].split("&");
		float x = (Float.parseFloat(box[0]) + Float.parseFloat(box[1])) / 2;
		float y = (Float.parseFloat(box[2]) + Float.parseFloat(box[3])) / 2;
		week.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Intent opened = shadowOf(week).getNextStartedActivity();
		assertEquals(CalendarDayEventView.class.getName(), opened.getComponent().getClassName());
		assertEquals("W1", opened.getStringExtra("SEARCH_SERVERID"));
	}

	@Test
	public void flingsGoToTheNextAndPreviousWeek() throws Exception {
		CalendarWeekView week = open("20240313");
		week.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0), -1000, 0);
		waitForThreads();
		assertEquals(17, week.weekDayNumbers[0]);
		draw(week.gridView);
		assertTrue(entry(week, 4, 14).endsWith("Review"));

		week.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 300, 0), 1000, 0);
		waitForThreads();
		assertEquals(10, week.weekDayNumbers[0]);
		draw(week.gridView);
		assertTrue(entry(week, 4, 10).endsWith("Standup"));
	}

	@Test
	public void aPickedDateShowsItsWeek() throws Exception {
		CalendarWeekView week = open("20240313");
		shadowOf(week).clickMenuItem(Menu.FIRST + 4);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 3 is April, since DatePicker counts from 0; Wednesday 10 April is in the week
		// starting Sunday 7, with Planning at 9:00.
		picker.updateDate(2024, 3, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForThreads();
		assertEquals(7, week.weekDayNumbers[0]);
		draw(week.gridView);
		assertEquals("April 2024", week.monthTitle);
		assertTrue(entry(week, 4, 9).endsWith("Planning"));
	}
}
