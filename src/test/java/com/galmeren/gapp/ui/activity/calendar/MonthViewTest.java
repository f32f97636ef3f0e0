/*
 * Opens the month screen on 13 March 2024 over three stored events, two in March and one in April.
 * It checks which days the grid marks, how the menu moves between months, how taps select and open
 * a day, and how a weekly recurrence without an interval is expanded. Each test paints the grid
 * before reading eventDays or cellBounds.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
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

import java.util.Calendar;

/** The month view: days with events marked, the next and previous month, a picked date, a day opened. */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

	@Before
	public void setUp() {
		reset();
		event("W1", "Standup", "20240313T100000", "20240313T110000");
		event("W2", "Review", "20240320T140000", "20240320T150000");
		event("W3", "Planning", "20240410T090000", "20240410T093000");
	}

	private CalendarMonthView open() throws Exception {
		Intent i = new Intent(app(), CalendarMonthView.class).putExtra("DAY_VIEW_DATE", "20240313");
		// The screen builds monthGrid on a worker thread, so start waits for it before resuming
		// the activity.
		CalendarMonthView month = start(CalendarMonthView.class, i, m -> m.monthGrid != null);
		draw(month.monthGrid);
		return month;
	}

	@Test
	public void marksTheDaysWithEventsAndChangesMonth() throws Exception {
		CalendarMonthView month = open();
		assertEquals(Calendar.MARCH, month.calendar.get(Calendar.MONTH));
		// eventDays is indexed by day of month and holds that day's number when it has an event, 0
		// otherwise.
		assertEquals(13, month.eventDays[13]);
		assertEquals(20, month.eventDays[20]);
		assertEquals(0, month.eventDays[14]);

		// Menu.FIRST + 4 moves to the next month, + 3 back, and + 5 opens a date picker; each
		// change reloads on worker threads.
		shadowOf(month).clickMenuItem(Menu.FIRST + 4);
		waitForThreads();
		assertEquals(Calendar.APRIL, month.calendar.get(Calendar.MONTH));
		assertEquals(10, month.eventDays[10]);
		assertEquals(0, month.eventDays[13]);

		shadowOf(month).clickMenuItem(Menu.FIRST + 3);
		waitForThreads();
		assertEquals(Calendar.MARCH, month.calendar.get(Calendar.MONTH));
		assertEquals(13, month.eventDays[13]);

		shadowOf(month).clickMenuItem(Menu.FIRST + 5);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so this is 2 April 2024.
		picker.updateDate(2024, 3, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForThreads();
		assertEquals("April", month.monthNames[month.calendar.get(Calendar.MONTH)]);
		assertEquals(10, month.eventDays[10]);
	}

	@Test
	public void aTapSelectsADayAndASecondOpensIt() throws Exception {
		CalendarMonthView month = open();
		int[] at = new int[2];
		month.monthGrid.getLocationInWindow(at);
		// 1 March 2024 is a Friday, so the 20th is the 25th cell
		float[] cell = month.cellBounds[19];
		assertEquals(20, (int) cell[2]);
		// cell[0] and cell[1] are the cell's corner inside the grid; adding the grid's window
		// position and half a cell gives its centre.
		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + cell[0] + month.cellWidth / 2,
				at[1] + cell[1] + month.cellHeight / 2, 0);
		month.onSingleTapUp(tap);
		assertEquals(20, month.currentCalendar.get(Calendar.DAY_OF_MONTH));
		draw(month.monthGrid);
		month.onSingleTapUp(tap);
		Intent opened = shadowOf(month).getNextStartedActivity();
		// Other activities may be started first, so the queue is drained until the day screen
		// appears.
		while (!opened.getComponent().getClassName().equals(CalendarDayView.class.getName()))
			opened = shadowOf(month).getNextStartedActivity();
		assertEquals("20240320", opened.getStringExtra("DAY_VIEW_DATE"));
	}

	@Test
	public void weeklyEventWithoutIntervalIsMarkedEveryWeek() throws Exception {
		// Mondays from 4 March, the interval left empty
		event("R1", "Gym", "20240304T090000", "20240304T100000", "1", "", "2", "");
		CalendarMonthView month = open();
		assertEquals(4, month.eventDays[4]);
		assertEquals(11, month.eventDays[11]);
		assertEquals(18, month.eventDays[18]);
		assertEquals(25, month.eventDays[25]);
		// Tuesday 5 March stays unmarked, so only the event's own weekday repeats.
		assertEquals(0, month.eventDays[5]);
	}
}
