/*
 * Adds calendar events through CalendarEventAddEdit and checks what CalendarDb stores and what the
 * week and month views show. newEvent opens the screen for a date and hour with a subject, and
 * recurrence opens the details screen for a recurrence option. done returns the details' result to
 * the add screen, and save presses Save and confirms the dialog that follows. reset, app, count,
 * start and draw are static imports from CalendarTestData, and reset runs before each test.
 * Refused entries show a message dialog and leave no row with that TITLE.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.galmeren.eas.database.CalendarDb;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Adding an event on the phone, with reminder and recurrence, and the entries it refuses. */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest {

	@Before
	public void setUp() {
		reset();
	}

	static CalendarEventAddEdit newEvent(String date, int hour, String subject) {
		// SEL_HOUR sets the start hour; with 9, the stored event runs 09:00 to 10:00 unless
		// changed, as the first test shows.
		Intent i = new Intent(app(), CalendarEventAddEdit.class).putExtra("NEW_EVENT_DATE", date).putExtra("SEL_POS", true)
				.putExtra("SEL_HOUR", hour);
		CalendarEventAddEdit add = Robolectric.buildActivity(CalendarEventAddEdit.class, i).setup().get();
		((EditText) add.findViewById(R.id.txtEventSubject)).setText(subject);
		return add;
	}

	// taps a field that opens a list and picks an item of it
	static void pick(Activity screen, int field, int item) {
		screen.findViewById(field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void positive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click completes the work the button posted before the next assertion
		// runs.
		ShadowLooper.idleMainLooper();
	}

	static void save(CalendarEventAddEdit add) {
		add.findViewById(R.id.btnEventSave).performClick();
		// Save is followed by a confirmation dialog, which this confirms.
		positive(ShadowAlertDialog.getLatestAlertDialog());
	}

	// a column of the stored event with this title
	private static String stored(String title, String column) {
		CalendarDb db = new CalendarDb(app());
		try {
			Cursor c = db.queryCalendarByTitle(title);
			c.moveToFirst();
			String value = c.getString(c.getColumnIndexOrThrow(column));
			c.close();
			return value;
		} finally {
			db.close();
		}
	}

	// the days of a month (yyyyMMdd) that the month view marks
	private static int[] marks(String date) throws Exception {
		Intent i = new Intent(app(), CalendarMonthView.class).putExtra("DAY_VIEW_DATE", date);
		// Starts the month view and waits until its grid exists, then returns eventDays. A marked
		// day holds its own number and an unmarked day holds 0, so march[13] == 13 means the 13th
		// is marked.
		return start(CalendarMonthView.class, i, m -> m.monthGrid != null).eventDays;
	}

	// opens the recurrence details of an option of the recurrence list
	private static CalendarRecurrenceTypes recurrence(CalendarEventAddEdit add, int option) {
		pick(add, R.id.txtEventRecurrence, option);
		// peek leaves the started intent queued so that done can take it again as the request
		// intent for the result.
		Intent details = shadowOf(add).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CalendarRecurrenceTypes.class, details).setup().get();
	}

	private static void done(CalendarEventAddEdit add, CalendarRecurrenceTypes details) {
		details.findViewById(R.id.btnRecurDone).performClick();
		assertTrue(details.isFinishing());
		// Delivers the details' result code and data to the add screen under the same request
		// intent, as the system would once the details finish.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
	}

	private static void endAfter(CalendarRecurrenceTypes details, String count) {
		details.endAfterRadio.performClick();
		((EditText) details.findViewById(R.id.txtRecurOccurrences)).setText(count);
	}

	@Test
	public void addsAnEventThatTheWeekShows() throws Exception {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Dentist");
		((EditText) add.findViewById(R.id.txtEventLocation)).setText("Main Street");
		pick(add, R.id.txtEventReminder, 4);
		save(add);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("20240313T090000Z", stored("Dentist", "STARTTIME"));
		assertEquals("20240313T100000Z", stored("Dentist", "ENDTIME"));
		assertEquals("15", stored("Dentist", "REMINDER"));
		assertEquals("Main Street", stored("Dentist", "LOCATION"));
		// queued for the server
		assertEquals(1, count("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Add"));

		Intent i = new Intent(app(), CalendarWeekView.class).putExtra("DAY_VIEW_DATE", "20240313");
		CalendarWeekView week = start(CalendarWeekView.class, i, w -> w.gridView != null);
		draw(week.gridView);
		// The event text is expected to end with its subject in the entries at week column 4 and
		// hour 9.
		assertTrue(week.dayEntries[4][9][0].endsWith("Dentist"));
	}

	@Test
	public void aDailyEventEndsAfterItsCount() throws Exception {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Walk");
		CalendarRecurrenceTypes details = recurrence(add, 1);
		((EditText) details.findViewById(R.id.txtRecurDailyInt)).setText("2");
		// Every 2 days ending after 3 gives the 13th, 15th and 17th; the 14th falls between and
		// the 19th would be a fourth occurrence.
		endAfter(details, "3");
		done(add, details);
		save(add);
		assertEquals("0", stored("Walk", "RECUR_TYPE"));
		int[] march = marks("20240301");
		assertEquals(13, march[13]);
		assertEquals(15, march[15]);
		assertEquals(17, march[17]);
		assertEquals(0, march[14]);
		assertEquals(0, march[19]);
	}

	@Test
	public void aWeeklyEventFallsOnItsDays() throws Exception {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Gym");
		CalendarRecurrenceTypes details = recurrence(add, 2);
		// the start's Wednesday is chosen; Monday and Friday are added
		details.findViewById(R.id.txtRecurWeekDays).performClick();
		ShadowAlertDialog days = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		days.clickOnItem(1);
		days.clickOnItem(5);
		positive(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Monday,Wednesday,Friday", ((EditText) details.findViewById(R.id.txtRecurWeekDays)).getText().toString());
		endAfter(details, "4");
		done(add, details);
		save(add);
		// 42 is Monday's bit 2 plus Wednesday's bit 8 plus Friday's bit 32, with Sunday as bit 1.
		// Four occurrences from Wednesday the 13th are the 13th, Friday 15th, Monday 18th and
		// Wednesday 20th, so Friday 22nd would be the fifth.
		assertEquals("42", stored("Gym", "RECUR_DAY_OF_WEEK"));
		int[] march = marks("20240301");
		assertEquals(13, march[13]);
		assertEquals(15, march[15]);
		assertEquals(18, march[18]);
		assertEquals(20, march[20]);
		assertEquals(0, march[14]);
		assertEquals(0, march[22]);
	}

	@Test
	public void aMonthlyEventEndsByItsDate() throws Exception {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Rent");
		CalendarRecurrenceTypes details = recurrence(add, 3);
		((EditText) details.findViewById(R.id.txtRecurDayOfMonth)).setText("15");
		details.endByRadio.performClick();
		details.findViewById(R.id.txtRecurEndDate).performClick();
		DatePickerDialog until = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is the fifth month. With the end on its 31st,
		// the 15ths of the fourth and fifth months are marked but not the sixth's.
		until.updateDate(2024, 4, 31);
		positive(until);
		done(add, details);
		save(add);
		// Day of month 15 moves the first occurrence from the chosen 13th to the 15th.
		assertEquals("20240315T090000Z", stored("Rent", "STARTTIME"));
		assertEquals(15, marks("20240401")[15]);
		assertEquals(15, marks("20240501")[15]);
		assertEquals(0, marks("20240601")[15]);
	}

	@Test
	public void aYearlyAllDayEventComesBackNextYear() throws Exception {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Birthday");
		// All day moves the times to that day's midnight and the next midnight, as STARTTIME and
		// ENDTIME show.
		add.findViewById(R.id.chkEventAllDay).performClick();
		CalendarRecurrenceTypes details = recurrence(add, 4);
		// Two occurrences are this year's and next year's, so the year after stays unmarked.
		endAfter(details, "2");
		done(add, details);
		save(add);
		assertEquals("1", stored("Birthday", "ALL_DAY"));
		assertEquals("20240313T000000Z", stored("Birthday", "STARTTIME"));
		assertEquals("20240314T000000Z", stored("Birthday", "ENDTIME"));
		assertEquals(13, marks("20250301")[13]);
		assertEquals(0, marks("20260301")[13]);
	}

	@Test
	public void anEndBeforeTheStartIsRefused() {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Late");
		add.findViewById(R.id.txtEventEndTime).performClick();
		TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 8:00 lies before the 9:00 start that SEL_HOUR gave, so the save is refused with the
		// duration warning.
		end.updateTime(8, 0);
		positive(end);
		add.findViewById(R.id.btnEventSave).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(add.getString(R.string.oof_duration_warning), shadowOf(message).getMessage().toString());
		positive(message);
		// After the warning is dismissed, focus returns to the subject field and nothing is
		// stored.
		assertTrue(add.findViewById(R.id.txtEventSubject).hasFocus());
		assertFalse(add.isFinishing());
		assertEquals(0, count("DB_EAS_CALENDAR_MAIN", "TITLE", "Late"));
	}

	@Test
	public void anInvitationNeedsAnAttendee() {
		CalendarEventAddEdit add = newEvent("20240313", 9, "Meeting");
		// Ticking invite without adding any attendee makes the save show invitee_miss_info instead
		// of storing.
		add.findViewById(R.id.chkEventInvite).performClick();
		add.findViewById(R.id.btnEventSave).performClick();
		assertEquals(add.getString(R.string.invitee_miss_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, count("DB_EAS_CALENDAR_MAIN", "TITLE", "Meeting"));
	}
}
