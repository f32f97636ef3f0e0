/*
 * Stores task reminders in a task database and drives them through one AlarmManager broadcast plus
 * status-bar notifications. addReminder turns a "yyyy-MM-dd HH:mm" string into epoch millis, saves
 * a reminder row and calls setNextAlarm, which arms the alarm for the first row of the REM_STATUS
 * query. checkReminder notifies that first row, then notifyPendingTasks notifies every row with
 * the same reminder time, and setNextAlarm re-arms. cancelReminder deletes a task's rows and moves
 * the alarm to the next one. The methods pass values through shared instance fields rather than
 * parameters, and getInstance must run first because it is the only place appContext is set.
 */
package com.galmeren.eas.tasks;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.service.ReminderAlertReceiver;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.tasks.TaskReminderView;

import java.util.Calendar;

/**
 * One shared instance whose fields act as working storage, so values loaded by one method are read
 * by the helpers it calls.
 */
public final class ReminderManager {
	/**
	 * Set only on the first getInstance call; a context passed to any later call is ignored.
	 */
	static Context appContext;
	Cursor cursor;
	static ReminderManager instance = null;

	/**
	 * Server id of the row the alarm was armed for, sent as the SERVERID extra of the broadcast.
	 */
	String alarmServerId = null;

	Calendar calendar;
	int year;
	int month;
	int day;
	/**
	 * Epoch millis of a reminder, read from REM_MINS or computed in addReminder;
	 * notifyPendingTasks queries by it and showNotification writes it back and formats it.
	 */
	long reminderMillis;

	/**
	 * The time actually saved by saveReminderRecord and compared with the current time before
	 * anything is stored.
	 */
	long dueMillis;
	String subject;
	String dueDate;
	String serverId;
	String tone;
	String vibration;

	/**
	 * Stays -1 until addReminder reads ACCOUNT_TYPE; it is passed to TaskReminderView when a
	 * notification is tapped.
	 */
	private short accountType = -1;

	public static ReminderManager getInstance(final Context context) {
		if (ReminderManager.instance == null) {
			ReminderManager.appContext = context;
			ReminderManager.instance = new ReminderManager();
		}
		return ReminderManager.instance;
	}

	/**
	 * Arms a single alarm for the first row the REM_STATUS query returns; the row order comes from
	 * TaskDatabase. When there is no row, no new alarm is set and any earlier one stays in place.
	 */
	private void setNextAlarm() {
		final TaskDatabase db = new TaskDatabase(
				ReminderManager.appContext);
		try {
			this.cursor = db.queryRemindersByMinsField("REM_STATUS", "");
			if (this.cursor.moveToFirst()) {
				this.reminderMillis = this.cursor
						.getLong(this.cursor
								.getColumnIndexOrThrow("REM_MINS"));
				this.alarmServerId = this.cursor
						.getString(this.cursor
								.getColumnIndexOrThrow("SERVERID"));
				this.calendar = Calendar.getInstance();
				this.calendar.setTimeInMillis(this.reminderMillis);
				final Intent intent = new Intent(
						ReminderManager.appContext,
						ReminderAlertReceiver.class);
				intent.setAction("TASK_REM");
				intent.putExtra("SERVERID", this.alarmServerId);
				// Request code 0 and the same action and component give the same PendingIntent on
				// every call, and FLAG_UPDATE_CURRENT refreshes its SERVERID extra. Setting it
				// again therefore replaces the previous alarm instead of adding a second one.
				final PendingIntent contentIntent = PendingIntent.getBroadcast(
						ReminderManager.appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				final AlarmManager amgr = (AlarmManager) ReminderManager.appContext
						.getSystemService(Context.ALARM_SERVICE);
				// Type 0 is AlarmManager.RTC, a wall-clock alarm that does not wake the device.
				amgr.set(0, this.calendar.getTimeInMillis(), contentIntent);
			}
			this.cursor.close();

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}

	}

	/**
	 * Builds one notification from the subject, tone, vibration, serverId and reminderMillis
	 * fields, so callers must load them from a row first. Tone and vibration are dereferenced, so
	 * they must be non-null.
	 */
	private void showNotification() {
		final TaskDatabase db = new TaskDatabase(
				ReminderManager.appContext);
		try {

			// Runs before the settings check, so the stored value is written back even when
			// reminders are turned off.
			db.updateReminderMinutes(this.serverId, this.reminderMillis);
			final Cursor tasksCursor = db
					.queryTempTasks("DB_EAS_SETTINGS");
			// only notify when reminders are enabled in the settings
			if (tasksCursor.moveToFirst()
					&& tasksCursor.getInt(tasksCursor
							.getColumnIndexOrThrow("REMINDERS")) == 1) {
				try {

					// Formats the millis as UTC text and then shortens it; if either step fails,
					// the notification shows empty text.
					this.dueDate = EasTimeZoneHelper.getInstance(appContext)
									.formatUtcDateTime(
											this.reminderMillis);
					this.dueDate = EasTimeZoneHelper.getInstance(appContext).formatShortDateTime(this.dueDate);

				} catch (Exception e) {
					this.dueDate = "";
				}
				this.subject = "RemoSync Task Reminder";
				final NotificationManager notificationManager = (NotificationManager) ReminderManager.appContext
						.getSystemService(Context.NOTIFICATION_SERVICE);

				final Notification notification = new Notification(
						R.drawable.task_alert, "Task Reminder",
						System.currentTimeMillis());

				final Intent notificationIntent = new Intent(
						ReminderManager.appContext,
						TaskReminderView.class);
				notificationIntent.putExtra("ACCOUN_TYPE", this.accountType);
				final PendingIntent contentIntent = PendingIntent
						.getActivity(ReminderManager.appContext,
								0, notificationIntent, 0);
				notification.setLatestEventInfo(ReminderManager.appContext,
						this.subject, this.dueDate, contentIntent);
				// "DEFAULT" turns on the system sound and vibration, an empty string gives no
				// sound, and any other value is parsed as a sound Uri.
				if (this.tone.equals("DEFAULT")) {
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				} else if (!this.tone.equals("")) {
					notification.sound = Uri.parse(this.tone);
				}

				if (this.vibration.equals("Yes")) {
					// Android reads this pattern as 0 ms delay, 100 ms on, 200 ms off, then 300 ms
					// on.
					final long[] vibrate = { 0, 100, 200, 300 };
					notification.vibrate = vibrate;
				}

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The fixed id 5 makes each new reminder replace the one already shown, so when
				// several rows are notified in a loop only the last stays visible.
				notificationManager
						.notify(5,
								notification);
			}

			tasksCursor.close();

			// reset
			this.subject = null;
			this.dueDate = null;
			this.serverId = null;
			this.tone = null;
			this.vibration = null;
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}

	}

	/**
	 * Notifies every row whose reminder time equals the current reminderMillis. showNotification
	 * does not touch this.cursor, so the loop can keep using the shared cursor while it overwrites
	 * the other fields row by row.
	 */
	private void notifyPendingTasks() {
		final TaskDatabase db = new TaskDatabase(
				ReminderManager.appContext);
		try {
			this.cursor = db.queryReminderByMinutes(this.reminderMillis);
			if (this.cursor.moveToFirst()) {
				do {
					this.subject = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("SUBJECT"));
					this.dueDate = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("DUEDATE"));
					this.serverId = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("SERVERID"));
					this.reminderMillis = this.cursor
							.getLong(this.cursor
									.getColumnIndexOrThrow("REM_MINS"));
					this.tone = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("TASK_TONE"));
					this.vibration = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("TASK_VIB"));
					showNotification();
				} while (this.cursor.moveToNext());
			}
			this.cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}

	}

	/**
	 * Reads the account type first; if that fails, the previous value is kept and the reminder is
	 * still processed. An empty dueDateStr means the task's own reminder time is used.
	 */
	public final void addReminder(final TaskItem task,
			boolean isFirstReminder, final String dueDateStr) {

		// Get Account Type
		final AccountSettingsDb acntDb = new AccountSettingsDb(
				ReminderManager.appContext);
		try {
			Cursor cursor;
			cursor = acntDb.queryAccount("DB_EAS_ACCOUNT");
			cursor.moveToFirst();
			this.accountType = cursor
					.getShort(cursor
							.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			acntDb.closeDatabase();
		}
		final TaskDatabase db = new TaskDatabase(
				ReminderManager.appContext);

		try {
			this.calendar = Calendar.getInstance();
			// date strings are laid out as "yyyy-MM-dd HH:mm"
			if (dueDateStr.equals("")) {
				final String dateSt = task.getReminderTime();
				// Fixed offsets: year at 0–4, month at 5–7, day at 8–10, hour at 11–13, minute at
				// 14–16. The month is decremented because Calendar months start at zero, so "03"
				// becomes 2.
				this.year = Integer.parseInt(dateSt.substring(0, 4));
				this.month = Integer.parseInt(dateSt.substring(5, 7));
				--this.month;
				this.day = Integer.parseInt(dateSt.substring(8, 10));
				// set(year, month, day) keeps the current time of day, so hour, minute and second
				// are overwritten separately; the day field is reused to hold each of them in
				// turn.
				this.calendar.set(this.year, this.month, this.day);
				this.day = Integer.parseInt(dateSt.substring(11, 13));
				this.calendar.set(Calendar.HOUR_OF_DAY, this.day);
				this.day = Integer.parseInt(dateSt.substring(14, 16));
				this.calendar.set(Calendar.MINUTE, this.day);
				this.calendar.set(Calendar.SECOND, 0);
				this.reminderMillis = this.calendar.getTimeInMillis();

				// The local millis are formatted and then parsed again through EasTimeZoneHelper,
				// and the result becomes the stored time.
				this.dueMillis = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(
						EasTimeZoneHelper.getInstance(appContext).formatWithZone(
								this.reminderMillis, false));
			} else {
				this.year = Integer.parseInt(dueDateStr.substring(0, 4));
				this.month = Integer.parseInt(dueDateStr.substring(5, 7));
				--this.month;
				this.day = Integer.parseInt(dueDateStr.substring(8, 10));
				this.calendar.set(this.year, this.month, this.day);
				this.day = Integer.parseInt(dueDateStr.substring(11, 13));
				this.calendar.set(Calendar.HOUR_OF_DAY, this.day);
				this.day = Integer.parseInt(dueDateStr.substring(14, 16));
				this.calendar.set(Calendar.MINUTE, this.day);
				this.calendar.set(Calendar.SECOND, 0);
				this.dueMillis = this.calendar.getTimeInMillis();
				this.calendar = null;
			}

			// set alarm
			if (this.dueMillis > System.currentTimeMillis()) {
				if (!isFirstReminder) {
					this.cursor = db.queryTaskRowsFiltered(
							"DB_EAS_TASK_REM", "SERVERID",
							task.getServerId());
					// A caller's "not first" flag is overridden when no DB_EAS_TASK_REM row exists
					// yet for this server id.
					if (!this.cursor.moveToFirst()) {
						isFirstReminder = true;
					}
					this.cursor.close();
				}
				// Empty strings stand in for a missing tone or vibration, so showNotification can
				// compare them later without failing.
				this.tone = "";
				this.vibration = "";

				if (task.getTaskTone() != null) {
					this.tone = task.getTaskTone();
				}
				if (task.getTaskVib() != null) {
					this.vibration = task.getTaskVib();
				}

				db.saveReminderRecord(task.getServerId(), task.getSubject(),
						task.getDueDate(), task.getStartDate(), this.dueMillis,
						isFirstReminder, this.tone, this.vibration);
				// Re-arms after the insert, so a new reminder that is earlier than the others
				// becomes the alarm target.
				this.setNextAlarm();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}
	}

	/**
	 * Closes any cursor left open, then shows the first pending row. With a null or empty id this
	 * always happens; with an id, it happens only if that id has a DB_EAS_TASK_REM row, and the
	 * row shown may belong to a different task.
	 */
	public final void checkReminder(final String taskserverId) {

		final TaskDatabase db = new TaskDatabase(
				ReminderManager.appContext);
		try {

			if (this.cursor != null) {
				this.cursor.close();
				this.cursor = null;
			}

			final String em = "%%%%@@@@@@@@@ SERVERID @@@"
					+ taskserverId;

			if (taskserverId == null || taskserverId.length() <= 0) {
				this.cursor = db.queryRemindersByMinsField(
						"REM_STATUS", "");
				if (this.cursor.moveToFirst()) {
					this.subject = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("SUBJECT"));
					this.dueDate = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("DUEDATE"));
					this.serverId = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("SERVERID"));
					this.reminderMillis = this.cursor
							.getLong(this.cursor
									.getColumnIndexOrThrow("REM_MINS"));
					this.tone = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("TASK_TONE"));
					this.vibration = this.cursor
							.getString(this.cursor
									.getColumnIndexOrThrow("TASK_VIB"));

					showNotification();
				}
			} else {
				this.cursor = db.queryTaskRows("DB_EAS_TASK_REM",
						"SERVERID", taskserverId);
				if (this.cursor.getCount() > 0) {
					this.cursor.close();
					this.cursor = db.queryRemindersByMinsField(
							"REM_STATUS", "");
					if (this.cursor.moveToFirst()) {
						this.subject = this.cursor
								.getString(this.cursor
										.getColumnIndexOrThrow("SUBJECT"));
						this.dueDate = this.cursor
								.getString(this.cursor
										.getColumnIndexOrThrow("DUEDATE"));
						this.serverId = this.cursor
								.getString(this.cursor
										.getColumnIndexOrThrow("SERVERID"));
						this.reminderMillis = this.cursor
								.getLong(this.cursor
										.getColumnIndexOrThrow("REM_MINS"));
						this.tone = this.cursor
								.getString(this.cursor
										.getColumnIndexOrThrow("TASK_TONE"));
						this.vibration = this.cursor
								.getString(this.cursor
										.getColumnIndexOrThrow("TASK_VIB"));

						showNotification();
					}
				}
			}

			this.cursor.close();

			// Must run before setNextAlarm, because setNextAlarm overwrites reminderMillis, which
			// notifyPendingTasks needs for its query.
			notifyPendingTasks();
			this.setNextAlarm();

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}

	}

	/**
	 * Deletes the task's rows and then cancels the armed alarm whichever task set it. Extras are
	 * ignored when PendingIntents are matched, so the action and receiver alone identify the
	 * alarm; setNextAlarm then re-arms for the remaining rows.
	 */
	public final void cancelReminder(final String serverId) {
		final TaskDatabase db = new TaskDatabase(
				ReminderManager.appContext);
		try {
			db.deleteReminderField("SERVERID", serverId);
			// stop any current alarm
			final Intent contentIntent = new Intent(
					ReminderManager.appContext,
					ReminderAlertReceiver.class);
			contentIntent.setAction("TASK_REM");
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(
					ReminderManager.appContext, 0, contentIntent, 0);
			final AlarmManager amgr = (AlarmManager) ReminderManager.appContext
					.getSystemService(Context.ALARM_SERVICE);
			amgr.cancel(pendingIntent);
			this.setNextAlarm();

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}

	}

}
