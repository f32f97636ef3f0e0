/*
 * Turns calendar reminders on in the account settings, then follows one reminder from the
 * add-event screen through the scheduled alarm, the notification, the reminder list and dismissal.
 * Two further tests store two fired reminders directly and dismiss one of them, from a long press
 * or from the options menu. fired() counts DB_EAS_REMINDER rows whose REM_STATUS is FIRED, and
 * every check of what a dismissal removed goes through it.
 */
package com.galmeren.gapp.ui.activity.calendar;

import static com.galmeren.gapp.ui.activity.calendar.AddEventTest.*;
import static com.galmeren.gapp.ui.activity.calendar.CalendarTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.gapp.ui.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;

/** A reminder set on an event fires, the reminder screen lists it, and it is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Before
	public void setUp() {
		reset();
		// reminders are on in the settings
		AccountSettingsDb settings = new AccountSettingsDb(app());
		try {
			settings.createSettingsTable();
			// A single settings row names the CALENDAR collection with REMINDERS set to "1".
			settings.insertAccount("DB_EAS_SETTINGS", new String[] {"COLLECTION", "REMINDERS"}, new String[] {"CALENDAR", "1"});
		} finally {
			settings.close();
		}
	}

	private static int fired() {
		return count("DB_EAS_REMINDER", "REM_STATUS", "FIRED");
	}

	@Test
	public void aReminderFiresAndIsShownThenDismissed() throws Exception {
		// The event is placed tomorrow so that its alarm lies ahead of the current time.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The helpers come from AddEventTest; the 9:45 trigger checked below is 15 minutes before
		// the 10:00 start these arguments give.
		CalendarEventAddEdit add = newEvent(CalendarMonthView.dateKey(tomorrow), 10, "Dentist");
		pick(add, R.id.txtEventReminder, 4);
		save(add);
		// the reminder keeps the event's own tone
		assertEquals(1, count("DB_EAS_REMINDER", "EVENT_TONE", "DEFAULT"));

		// the alarm is set 15 minutes before the start
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		tomorrow.set(Calendar.HOUR_OF_DAY, 9);
		tomorrow.set(Calendar.MINUTE, 45);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		// Worked example: 10:00 tomorrow minus the 15-minute reminder is 9:45:00.000 tomorrow,
		// matched to the millisecond.
		assertEquals(tomorrow.getTimeInMillis(), alarm.triggerAtTime);

		// Sending the alarm's PendingIntent does what the alarm would do at 9:45, and idling the
		// main looper lets the reminder become FIRED and notification 0 be posted.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(1, fired());
		NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(notes).getNotification(0);
		assertNotNull(note);
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(CalendarReminderView.class.getName(), open.getComponent().getClassName());

		CalendarReminderView reminders = Robolectric.buildActivity(CalendarReminderView.class, open).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		assertEquals(1, list.getAdapter().getCount());
		// Each list item's text begins with the event title and a newline.
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Dentist\n"));

		// tapping it opens the event
		list.performItemClick(null, 0, 0);
		Intent event = shadowOf(reminders).getNextStartedActivity();
		// Started activities are drained until the event screen appears; its SELECTED_SERVERID
		// must be the first reminder's server id.
		while (!event.getComponent().getClassName().equals(CalendarDayEventView.class.getName()))
			event = shadowOf(reminders).getNextStartedActivity();
		assertEquals(reminders.serverIds[0], event.getStringExtra("SELECTED_SERVERID"));

		// dismissing the last one closes the screen
		reminders.onOptionsItemSelected(new RoboMenuItem(2));
		// Options item 2 asks before dismissing, and positive() from AddEventTest confirms the
		// dialog.
		positive(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, fired());
		assertTrue(reminders.isFinishing());
	}

	private static CalendarReminderView twoFiredReminders() {
		CalendarDb db = new CalendarDb(app());
		try {
			// Both reminders are stored and then updated with the same times; the tests expect two
			// FIRED rows afterwards, listed as W1 then W2.
			db.saveReminder("W1", "Standup", "", "20240313T100000Z", "20240313T110000Z", 1000L, true, "", "");
			db.saveReminder("W2", "Review", "", "20240320T140000Z", "20240320T150000Z", 2000L, true, "", "");
			db.updateReminder("W1", 1000L);
			db.updateReminder("W2", 2000L);
		} finally {
			db.close();
		}
		return Robolectric.buildActivity(CalendarReminderView.class).setup().get();
	}

	@Test
	public void oneOfTwoRemindersIsDismissed() {
		CalendarReminderView reminders = twoFiredReminders();
		ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		assertEquals(2, list.getAdapter().getCount());
		// a long press picks the reminder that the context menu dismisses
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		reminders.onContextItemSelected(new RoboMenuItem(1));
		positive(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, fired());
		assertEquals(1, count("DB_EAS_REMINDER", "SERVERID", "W1"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void menuDismissActsOnlyOnTheHighlightedRow() {
		CalendarReminderView reminders = twoFiredReminders();
		ListView list = (ListView) reminders.findViewById(R.id.listEventReminder);
		// after a touch nothing is highlighted: no dialog, nothing dismissed
		touchMode(list, true);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Options item 1 acts on the highlighted row; in touch mode there is none, so the latest
		// dialog stays the one shown before.
		reminders.onOptionsItemSelected(new RoboMenuItem(1));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, fired());
		assertEquals(2, list.getAdapter().getCount());

		// with the keys the second row is highlighted and only it is dismissed
		touchMode(list, false);
		// With touch mode off, setSelection highlights row 1, which is W2.
		list.setSelection(1);
		reminders.onOptionsItemSelected(new RoboMenuItem(1));
		positive(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, fired());
		assertEquals(1, count("DB_EAS_REMINDER", "SERVERID", "W1"));
		assertEquals(1, list.getAdapter().getCount());
	}

	private static void touchMode(ListView list, boolean on) {
		// ensureTouchMode is a hidden method of the view root, reached through reflection; it puts
		// the window in or out of touch mode as a touch or a key press would.
		ReflectionHelpers.callInstanceMethod(list.getViewRootImpl(), "ensureTouchMode", ClassParameter.from(boolean.class, on));
	}
}
