/*
 * Walks the sync schedule screens against a seeded account. AutoSyncSettings leads to
 * SyncChooseDays and AutosyncTimeSettings, which write hours and a day bitmask to
 * DB_EAS_PERIODIC_SYNC rows keyed by SYNC_TYPE ("DirectPush" or "ScheduleSync"). The flow then
 * opens ScheduledList with the summary text. Customschedule edits both rows at once and refuses
 * overlapping hours. Alarms are read from Robolectric's AlarmManager shadow, and firing the
 * scheduled one ends with PingService started with the "SCHEDULER" action.
 */
package com.galmeren.gapp.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.Schedulereceiver;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sync schedules: days, times and interval set on the schedule screens, saved, listed, alarmed. */
@RunWith(RobolectricTestRunner.class)
public class SyncScheduleTest {

	/**
	 * DAYS and DAY_BOXES share indexes, 0 for Sunday through 6 for Saturday. Index i matches bit 1
	 * << i of the stored SYNC_DAYS mask, so Sunday is 1, Monday 2 and Wednesday 8.
	 */
	private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	private static final int[] DAY_BOXES = { R.id.chckCdaysSun, R.id.chckCdaysMon, R.id.chckCdaysTue,
			R.id.chckCdaysWed, R.id.chckCdaysThu, R.id.chckCdaysFri, R.id.chckCdaysSat };

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AccountSettingsDb db = new AccountSettingsDb(app);
		db.createAllTables();
		// An account whose PIN is asked once a day and was given today.
		db.insertRow("DB_EAS_ACCOUNT", new String[] { "SERVER_NAME", "USERNAME", "PASSWORD", "DOMAIN",
				"SERVER_TYPE", "REMEMBER_PIN", "INACTIVE_TIME", "LAST_LOGIN" }, new String[] { "127.0.0.1", "user",
				"secret", "", "12.1", "24", "-1", "" + Calendar.getInstance().get(Calendar.DATE) });
		db.close();
		// Per the assertions below, the seeded DirectPush row runs 07:00 to 19:00, and
		// ScheduleSync runs 19:00 to 07:00 every hour.
		SyncSchedules.seedDefaultSchedules(app);
		// Sync state as the app starts; the scheduler keeps the context of its first caller.
		EASSync.syncInProgress = false;
		PingHandler.pingDone = false;
		// Clearing the private static field by reflection stops a scheduler made in an earlier
		// test, around that test's application, from being reused here.
		Field instance = SyncScheduler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Writes the DB_EAS_SETTINGS row with email as the only collection. Tests pass (1, 0) for push
	 * only, (0, 1) for periodic only and (1, 1) for both.
	 */
	private void settings(int directPush, int periodicSync) {
		AccountSettingsDb db = new AccountSettingsDb(app);
		db.insertRow("DB_EAS_SETTINGS", new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC" },
				new String[] { "EMAIL", "" + directPush, "" + periodicSync });
		db.close();
	}

	/**
	 * The assertTrue on moveToFirst fails the test when no row has that SYNC_TYPE, and the finally
	 * closes the database even then.
	 */
	private String column(String syncType, String column) {
		AccountSettingsDb db = new AccountSettingsDb(app);
		try {
			Cursor c = db.queryAccountByField("DB_EAS_PERIODIC_SYNC", "SYNC_TYPE", syncType);
			assertTrue(c.moveToFirst());
			String value = c.getString(c.getColumnIndexOrThrow(column));
			c.close();
			return value;
		} finally {
			db.close();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestAlertMessage() {
		// Casts the most recent dialog of any kind to AlertDialog, so another kind of dialog fails
		// the test with a ClassCastException.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void pushDaysAndHoursAreSavedListedAndTheAlarmStartsTheSync() {
		settings(1, 0);
		AutoSyncSettings auto = Robolectric.buildActivity(AutoSyncSettings.class).setup().get();
		auto.findViewById(R.id.radioDpcustom).performClick();
		auto.findViewById(R.id.btnSzPsSet).performClick();
		Intent toDays = shadowOf(auto).getNextStartedActivity();
		assertEquals(SyncChooseDays.class.getName(), toDays.getComponent().getClassName());

		// Push on tomorrow only, so that the scheduler waits for that day.
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
		SyncChooseDays days = Robolectric.buildActivity(SyncChooseDays.class, toDays).setup().get();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so modulo 7 it is already
		// tomorrow's 0-based index. Tuesday (3) gives 3, Wednesday, whose bit is 8; Saturday (7)
		// gives 0, Sunday.
		days.findViewById(DAY_BOXES[tomorrow]).performClick();
		days.findViewById(R.id.btnCdaysSet).performClick();
		Intent toTimes = shadowOf(days).getNextStartedActivity();
		// CUSTOMDAY carries the day mask on to the times screen.
		assertEquals(1 << tomorrow, toTimes.getIntExtra("CUSTOMDAY", 0));

		AutosyncTimeSettings times = Robolectric.buildActivity(AutosyncTimeSettings.class, toTimes).setup().get();
		TextView start = times.findViewById(R.id.tvAutosyncStarttime);
		TextView end = times.findViewById(R.id.tvAutosyncEndtime);
		assertEquals("7 AM", start.getText().toString());
		// One step each moves the start from 7 AM to 8 AM and the default 7 PM end to 6 PM; they
		// are stored below in 24-hour form as "8" and "18".
		times.findViewById(R.id.btnIncAutosyncStarttime).performClick();
		times.findViewById(R.id.btnDecAutosyncEndtime).performClick();
		assertEquals("8 AM", start.getText().toString());
		assertEquals("6 PM", end.getText().toString());
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();

		assertEquals("8", column("DirectPush", "START_TIME"));
		assertEquals("18", column("DirectPush", "END_TIME"));
		assertEquals("" + (1 << tomorrow), column("DirectPush", "SYNC_DAYS"));
		assertEquals("Custom", column("DirectPush", "DAY_SELECTION"));

		Intent toList = shadowOf(times).getNextStartedActivity();
		ScheduledList list = Robolectric.buildActivity(ScheduledList.class, toList).setup().get();
		String listed = ((TextView) list.findViewById(R.id.txtScheduledList)).getText().toString();
		// The list shows hours as two-digit 24-hour times followed by the day names taken from the
		// mask.
		assertTrue(listed, listed.contains("08:00 - 18:00, " + DAYS[tomorrow]));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm's PendingIntent must point at Schedulereceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(Schedulereceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// fireAlarm sends the saved broadcast, and the idle lets the receiver run so that its
		// service start is recorded.
		alarms.fireAlarm(alarm);
		idle();
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(PingService.class.getName(), sync.getComponent().getClassName());
		assertEquals("SCHEDULER", sync.getAction());
	}

	/** Periodic sync, every day: the hours screen that the Set button opens. */
	private AutosyncTimeSettings everyDayTimes() {
		AutoSyncSettings auto = Robolectric.buildActivity(AutoSyncSettings.class).setup().get();
		// Tab 1 holds the periodic sync controls; with every day chosen, Set goes straight to the
		// hours screen.
		auto.getTabHost().setCurrentTab(1);
		auto.findViewById(R.id.radioSzevDay).performClick();
		auto.findViewById(R.id.btnSzShSet).performClick();
		return Robolectric.buildActivity(AutosyncTimeSettings.class,
				shadowOf(auto).getNextStartedActivity()).setup().get();
	}

	@Test
	public void periodicSyncTurnedOnReplacesDirectPushWhenConfirmed() {
		settings(1, 0);
		AutosyncTimeSettings times = everyDayTimes();
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Push is still on from settings(1, 0), so saving periodic hours first asks to turn it
		// off. The flags are read only after the positive button and idle.
		assertEquals("Direct Push will be turned OFF, Proceed?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		AccountSettingsDb db = new AccountSettingsDb(app);
		Cursor c = db.queryAccount("DB_EAS_SETTINGS");
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH")));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC")));
		c.close();
		db.close();
		// Once confirmed, the times screen moves on to ScheduledList.
		assertEquals(ScheduledList.class.getName(),
				shadowOf(times).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customScheduleSavesPushDaysAndPeriodicInterval() {
		settings(1, 1);
		// The list gets the summary extras that SyncSchedules builds from the seeded rows.
		ScheduledList list = Robolectric.buildActivity(ScheduledList.class,
				new Intent(app, ScheduledList.class).putExtras(new SyncSchedules().loadScheduleSummary(app)))
				.setup().get();
		String listed = ((TextView) list.findViewById(R.id.txtScheduledList)).getText().toString();
		assertTrue(listed, listed.contains("07:00 - 19:00"));
		ListView rows = list.findViewById(R.id.listViewScheduledList);
		shadowOf(rows).performItemClick(0);
		Intent toCustom = shadowOf(list).getNextStartedActivity();
		Customschedule custom = Robolectric.buildActivity(Customschedule.class, toCustom).setup().get();

		// Direct push on Monday and Wednesday only.
		custom.findViewById(R.id.dpsyncdaysbutton).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first dialog's item 2 leads to a second, multi-choice week dialog, where items 1 and
		// 3 are ticked.
		shadowOf(choice.getListView()).performItemClick(2);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog week = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(week.getListView()).performItemClick(1);
		shadowOf(week.getListView()).performItemClick(3);
		week.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Custom", ((Button) custom.findViewById(R.id.dpsyncdaysbutton)).getText().toString());

		// Periodic sync every 2 hours instead of every hour.
		TextView frequency = custom.findViewById(R.id.tvfrequency);
		assertEquals("1 Hr", frequency.getText().toString());
		custom.findViewById(R.id.btnIncfrequency).performClick();
		assertEquals("2 Hrs", frequency.getText().toString());

		shadowOf(custom).clickMenuItem(10);
		// Mask 10 is Monday's bit 2 plus Wednesday's bit 8. The frequency is stored in minutes, so
		// 2 hours becomes "120".
		assertEquals("10", column("DirectPush", "SYNC_DAYS"));
		assertEquals("Custom", column("DirectPush", "DAY_SELECTION"));
		assertEquals("120", column("ScheduleSync", "FREQUENCY"));

		Intent toList = shadowOf(custom).getNextStartedActivity();
		assertEquals(ScheduledList.class.getName(), toList.getComponent().getClassName());
		listed = toList.getStringExtra("SCHEDULE_LIST");
		assertTrue(listed, listed.contains("07:00 - 19:00, Mon Wed"));
		// The periodic window keeps its default hours, and its interval is listed in minutes.
		assertTrue(listed, listed.contains("19:00 - 07:00") && listed.contains("120 min"));
	}

	@Test
	public void overlappingPushAndPeriodicHoursAreRefused() {
		settings(1, 1);
		Customschedule custom = Robolectric.buildActivity(Customschedule.class).setup().get();
		// Push until 8 PM runs into periodic sync from 7 PM.
		custom.findViewById(R.id.btnIncdpEndtime).performClick();
		shadowOf(custom).clickMenuItem(10);
		// The refused save writes nothing: END_TIME stays at its default 19 and the screen stays
		// open.
		assertEquals(app.getString(R.string.alert_overlapping_schedules), latestAlertMessage());
		assertEquals("19", column("DirectPush", "END_TIME"));
		assertFalse(custom.isFinishing());
	}

	@Test
	public void hourRangeEqualToTheIntervalGetsTheFrequencyMessage() {
		settings(1, 1);
		AutosyncTimeSettings times = everyDayTimes();
		// From 7 PM to 8 PM every hour: the range is no longer than one interval.
		for (int i = 0; i < 13; i++) {
			times.findViewById(R.id.btnIncAutosyncEndtime).performClick();
		}
		// Thirteen steps take the end from its default 7 AM to 8 PM (7 + 13 = 20). That is one
		// hour after the 7 PM start, the same as the default one-hour interval.
		assertEquals("8 PM", ((TextView) times.findViewById(R.id.tvAutosyncEndtime)).getText().toString());
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();
		assertEquals(app.getString(R.string.alert_NotValid_Frequency), latestAlertMessage());
		// Nothing was saved, so END_TIME keeps its default 7.
		assertEquals("7", column("ScheduleSync", "END_TIME"));
	}

	@Test
	public void noDayCheckedGetsTheSelectDayMessage() {
		settings(1, 0);
		// Builds the days screen by hand with a day choice, sync type and start and end hours, and
		// no box is ticked before Set.
		Intent intent = new Intent(app, SyncChooseDays.class).putExtra("DBDAY", "Every")
				.putExtra("SYNCTYPE", "DirectPush").putExtra("STIME", 7).putExtra("ETIME", 19);
		SyncChooseDays days = Robolectric.buildActivity(SyncChooseDays.class, intent).setup().get();
		days.findViewById(R.id.btnCdaysSet).performClick();
		assertEquals(app.getString(R.string.select_day), latestAlertMessage());
		// With no day chosen the screen shows the message and starts nothing.
		assertEquals(null, shadowOf(days).getNextStartedActivity());
	}

	@Test
	public void savingPeriodicHoursInsideTheWindowWithNoAccountSetsTheAlarm() {
		settings(0, 1);
		// Periodic sync from this hour for two hours (so a new hour still falls inside), no account.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		AccountSettingsDb db = new AccountSettingsDb(app);
		// (hour + 2) % 24 wraps past midnight; hour 23 gives an end of 1, so the window runs from
		// now across midnight.
		db.updateAccount("DB_EAS_PERIODIC_SYNC", "SYNC_TYPE", "ScheduleSync",
				new String[] { "START_TIME", "END_TIME" }, new String[] { "" + hour, "" + (hour + 2) % 24 });
		// With the account row removed, the sync that the save starts inside the window has no
		// account to use.
		db.deleteAccountRows("DB_EAS_ACCOUNT");
		db.close();
		// The static flag is cleared so that a value set in an earlier test does not carry over.
		SyncScheduler.customClicked = false;
		// Taken before the save so the alarm's trigger time can be shown to lie after it.
		long before = System.currentTimeMillis();

		AutosyncTimeSettings times = everyDayTimes();
		// The failed sync reschedules once and returns instead of rescheduling itself again.
		times.findViewById(R.id.btnSetAutosyncTimeSetting).performClick();

		assertEquals("" + hour, column("ScheduleSync", "START_TIME"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(Schedulereceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.triggerAtTime > before);
	}
}
