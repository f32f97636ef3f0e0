/*
 * Drives the day-event screen under Robolectric against event rows made by the statically imported
 * test-data helpers. It checks the details shown, the delete path and the title for an unknown
 * event. setUp resets the data and stores one event with server id W1, which open() then asks for
 * through the SEARCH_SERVERID extra, so every test that calls open() relies on that order. The
 * last test builds meeting mails for two events in a row through one builder, to check that an
 * attendee of the first does not carry into the second.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An event's details, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EventViewTest {

	@Before
	public void setUp() {
		// reset() runs before the event is stored, so whatever it clears cannot remove the W1
		// event that open() asks for.
		reset();
		event("W1", "Standup", "20240313T100000", "20240313T110000");
	}

	private CalendarDayEventView open() {
		// The screen is pointed at its event only by server id; W1 matches the row stored in
		// setUp.
		Intent i = new Intent(app(), CalendarDayEventView.class).putExtra("SEARCH_SERVERID", "W1");
		// setup() takes the activity through create, start and resume, so its views are filled
		// before the test reads them.
		return Robolectric.buildActivity(CalendarDayEventView.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		// The cast means each id passed must name a TextView in the screen's layout, or this
		// throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheEventsDetails() {
		CalendarDayEventView view = open();
		assertEquals("Standup", text(view, R.id.txtEventViewTitle));
		// Start and end, 10:00 and 11:00 on the same day, are expected as one range: weekday,
		// date, then both 12-hour times joined by a dash.
		assertEquals("Wed, Mar 13, 2024, 10:00 AM - 11:00 AM", text(view, R.id.txtEventViewWhen));
		assertEquals("Room 1", text(view, R.id.txtEventViewWhere));
		// None of these three values is passed to event() in setUp; the expected texts are what
		// the screen shows for the event as the helper stores it.
		assertEquals("15 minutes", text(view, R.id.txtEventViewReminder));
		assertEquals("Once", text(view, R.id.txtEventViewRecurrence));
	}

	@Test
	public void deletesTheEventOnThePhoneAndQueuesItForTheServer() throws Exception {
		CalendarDayEventView view = open();
		// Menu item 2 leads to a confirmation dialog; nothing is deleted until its positive button
		// is clicked.
		shadowOf(view).clickMenuItem(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The tables are counted only after waitForThreads(), so work started by the button has
		// finished before the asserts.
		waitForThreads();
		// The row leaves the main calendar table and exactly one Delete row is queued in the temp
		// table.
		assertEquals(0, count("DB_EAS_CALENDAR_MAIN", "SERVERID", "W1"));
		assertEquals(1, count("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Delete"));
		// no calendar folder is known here: the screen closes and its caller refreshes
		assertTrue(view.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
	}

	@Test
	public void anEventThatIsGoneSaysSo() {
		// X9 matches no stored event, so the screen must still open and show the not-present text
		// as its title.
		Intent i = new Intent(app(), CalendarDayEventView.class).putExtra("SEARCH_SERVERID", "X9");
		CalendarDayEventView view = Robolectric.buildActivity(CalendarDayEventView.class, i).setup().get();
		assertEquals(view.getString(R.string.event_not_present), text(view, R.id.txtEventViewTitle));
	}

	@Test
	public void meetingMailWithoutAttendeesCarriesNoRecipientOfTheOneBefore() {
		CalendarEvent planning = event("W2", "Planning", "20240314T100000", "20240314T110000");
		// The attendee string is arbitrary; the test only checks whether its Q turns up in each
		// built mail.
		planning.setAttendees("Qxyz");
		CalendarEvent standup = event("W3", "Standup", "20240315T100000", "20240315T110000");
		standup.setAttendees("");
		AccountSettings account = new AccountSettings();
		// Both mails go through the same builder instance, so anything it kept from the first
		// build would show in the second.
		SyncXmlBuilder builder = SyncXmlBuilder.getInstance();
		assertTrue(builder.buildMailItemXml(app(), account, planning, 3, "").contains("Q"));
		// With an empty attendee string, the mail for the second event may hold no Q at all.
		String mail = builder.buildMailItemXml(app(), account, standup, 3, "");
		// The built mail is the assert message, so a failure shows the whole text.
		assertTrue(mail, !mail.contains("Q"));
	}
}
