/*
 * A background service that handles the account's push-mail ping and reacts to scheduler, boot,
 * reminder and calendar broadcasts that arrive as start intents. onStart opens the account and
 * sync-key databases, holds a partial wake lock and switches on the intent action. Most branches
 * read airplane mode first: at 1 they stop pinging and clear flags, and at 0 they start a
 * PingThread. That thread calls checkAccount, which loads the account, sends a ping, and after
 * repeated failures sets a two-minute retry alarm. Much of the state lives in public static fields
 * that the ping handler, the scheduler and the static notifyUser share.
 */
package com.galmeren.eas.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.AccountCache;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.email.EmailExpList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PingService extends Service {
	/**
	 * Set in onCreate and again on every onStart; it is static so that threads, receivers and the
	 * static notifyUser can reach the Application context.
	 */
	public static Application application;
	private NotificationManager notificationManager;
	public static int pingInterval = 900;
	/**
	 * Loaded from DIRECT_PUSH in checkAccount; reset to 0 whenever a branch stops pinging because
	 * airplane mode is on.
	 */
	public static int directPush = 0;
	/**
	 * True when DB_EAS_SYNCKEY has at least one row, as set by checkAccount.
	 */
	public static boolean hasSyncKey = false;
	public static String collection = "";
	public static String alertTone = "";
	public static boolean vibrateAlert = false;
	public static String airplaneSettingName = "";
	/**
	 * Last value read by readAirplaneMode; a failed read leaves it unchanged.
	 */
	public static int airplaneMode = 0;
	/**
	 * Per-instance copy that selects the onStart branch; any value other than 0 or 1 matches
	 * neither check, so nothing happens.
	 */
	int airplaneState;
	private final IBinder binder = new PingBinder(this);
	/**
	 * Handler's no-argument constructor binds to the looper of the thread that creates the
	 * service.
	 */
	Handler handler = new ServiceHandler(this);
	/**
	 * Both handles are recreated at the start of every onStart and closed in its finally block.
	 */
	AccountSettingsDb db;
	SyncKeyDao calendarDb;
	SimpleDateFormat dateFormat;
	Calendar calendar;	
	/**
	 * Counts consecutive ping failures other than provisioning; checkAccount restarts the ping
	 * while the count is below 3 and resets it to 0 when it falls back to the retry alarm.
	 */
	public static int failureCount = 0;
	public static Ringtone alertRingtone;
	public static TaskData[] accounts = null;
	public static int pendingCount = 0;
	/**
	 * All debug output goes to the Android log under one fixed tag.
	 */
	static void logDebug(String data) {
		Log.d("PingService....", data);
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Set here so the static field is ready before the first onStart.
		application = getApplication();
	}

	@Override
	public void onDestroy() {
		
	}

	/**
	 * Called once for each startService. Every branch runs under this method's wake lock; the
	 * branches that start a thread return without waiting for it.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		logDebug("onStart");
		application = getApplication();
		db = new AccountSettingsDb(application);
		calendarDb= new SyncKeyDao(application);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running until the finally block releases it.
		// DateChangeThread takes its own lock, and PingThread and CalendarTimezoneTask take none.
		final PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wl.acquire();
		try {
			logDebug("mApplication 123: " + application);

			logDebug("intent intent.getAction()1111111111:"
					+ (intent != null ? intent.getAction() : null));

			try {
				db.countAccountRows("DB_EAS_ACCOUNT");
			} catch (Exception e) {
			}

			// SCHEDULER is matched without regard to case; every other action must match exactly.
			if (intent != null && intent.getAction() != null) {
				logDebug("###" + intent.getAction().length());
				logDebug("###1" + intent.getAction());

				if (intent.getAction().equalsIgnoreCase("SCHEDULER")) {

					logDebug("planemode 123222: " + airplaneState);
					// The first log line shows the value left from the previous start, before this
					// reread.
					airplaneState = readAirplaneMode();
					logDebug("planemode 123: " + airplaneState);

					logDebug("in ACTION_SYNCSCHEDULER");
					// The three cached time-zone fields are cleared before the index is reloaded,
					// the same sequence that CACHE_CALENDAR_DATA and CalendarTimezoneTask use.
					SyncSchedules.timeZoneData = "";
					SyncSchedules.timeZoneFields = null;
					SyncSchedules.encodedTimeZone = "";
					EasTimeZoneHelper.getInstance(application).loadTimeZoneIndex();
					// With airplane mode on, pinging stops and the push and pending flags are
					// cleared. With it off, DateChangeThread does the network work away from this
					// thread.
					if (airplaneState == 1) {
						cancelPing();
						directPush = 0;
						PingHandler.pingDone = false;
						SyncScheduler.syncPending = false;
					} else if (airplaneState == 0) {
						// The thread receives the intent so that it can read the DATE_CHANGED
						// extra.
						DateChangeThread dthread = new DateChangeThread(this, intent);
						dthread.start();
					}

				} else if ("ACTION_CHECK_MAIL".equals(intent.getAction())) {

					logDebug("ACTION_CHECK_MAIL......,,,,,,,,....");
					airplaneState = readAirplaneMode();
					logDebug("planemode 123:........ " + airplaneState);
					if (airplaneState == 1) {
						cancelPing();
						directPush = 0;
						PingHandler.pingDone = false;
						SyncScheduler.syncPending = false;
						// Unlike the SCHEDULER branch, this offline path also clears hasAlarm.
						SyncSchedules.hasAlarm = false;
					}

					else if (airplaneState == 0) {
						startPingThread();
					}
				} else if ("CALL_PING".equals(intent.getAction())) {

					logDebug("CALL_PING");
					airplaneState = readAirplaneMode();

					logDebug("planemode 123: " + airplaneState);
					if (airplaneState == 1) {
						cancelPing();
						directPush = 0;
						PingHandler.pingDone = false;
						SyncScheduler.syncPending = false;
						SyncSchedules.hasAlarm = false;
					}

					else if (airplaneState == 0) {
						startPingThread();
					}
				} else if ("RESCHEDULE".equals(intent.getAction())) {
				} else if ("CANCEL".equals(intent.getAction())) {
					cancelPing();
					// stopSelf(startId) stops the service only if startId is the most recent start
					// request, so a newer start is not cut off.
					stopSelf(startId);
				} else if ("BOOT_COMPLETED".equals(intent.getAction())) {
					try {
						// Exceptions from alarm scheduling are swallowed so that a boot start
						// cannot reach the outer catch.
						AccountCache.getInstance(application).scheduleNextAlarm();
					}catch(Exception e) {
						
					}					
				} else if ("REMINDER_DATE_CHANGED".equals(intent.getAction())) {
					try {
						AccountCache.getInstance(application).refreshReminderRange();
					}catch(Exception e) {
						
					}
					
				} else if ("CACHE_CALENDAR_DATA".equals(intent.getAction())) {
					logDebug("in ACTION_CACHE_CALENDAR_DATA");
					SyncSchedules.timeZoneData = "";
					SyncSchedules.timeZoneFields = null;
					SyncSchedules.encodedTimeZone = "";
					EasTimeZoneHelper.getInstance(application).loadTimeZoneIndex();
					SyncSchedules.isPaused = true;
				} else if ("RESET_CALENDAR_TIMEZONE".equals(intent.getAction())) {
					// The task runs on a new thread; this method's wake lock is released when
					// onStart returns, not when the task ends.
					CalendarTimezoneTask tzTask = new CalendarTimezoneTask(this);
					
					Thread th=new Thread(tzTask);
					th.start();
				
					
				} 
				
				else if ("CALENDAR_CACHE_DATE_CHANGED".equals(intent.getAction())) {
					// Same guard as CalendarTimezoneTask: nothing happens without an account row,
					// and a failed count is treated as zero.
					int count = 0;
					try {
						count = db.countAccountRows("DB_EAS_ACCOUNT");
					} catch (Exception ex) {
					}
					if (count > 0) {
						calendarDb.loadSyncKey("Calendar");
						if (!SyncState.getInstance().getSyncKey().trim()
								.equals("0")) {
							logDebug("CACHE DATE CHANGED");
							calendar = Calendar.getInstance();
							dateFormat = new SimpleDateFormat(
									"yyyyMMdd");
							// Dates in yyyyMMdd form sort the same way as their strings, so
							// compareTo >= 0 means today is on or after CalendarCache.queryEnd,
							// and only then is the schedule paused.
							String startDate = dateFormat.format(calendar
									.getTime());
							calendar = null;
							dateFormat = null;
							if (startDate.compareTo(CalendarCache.queryEnd) >= 0) {
								SyncSchedules.isPaused = true;
							}
						}						 												
					}
				}
				
				else if ("START_SYNC".equals(intent.getAction())) {
					// START_SYNC calls syncNow directly on the calling thread, with no
					// airplane-mode check.
					syncNow();
				} else {
					logDebug("In Else " + intent.getAction());
				}
			} else {
				// No action given: check airplane mode and ping if the radio is on
				airplaneState = readAirplaneMode();
				if (airplaneState == 1) {
					cancelPing();
					directPush = 0;
					PingHandler.pingDone = false;
					SyncScheduler.syncPending = false;
				} else if (airplaneState == 0) {
					startPingThread();
				}
			}
		} catch (Exception e) {
			logDebug("Exception 456#");
			e.printStackTrace();
		}
		finally {
			// Runs on every path, including after the catch-all above has logged an exception; the
			// wake lock is released last.
			if (db!=null) db.close();
			if(calendarDb!=null) calendarDb.close();
			wl.release();
		}
	}
	
	

	/**
	 * Opens its own AccountSettingsDb, separate from the db field that onStart closes. With at
	 * least one account row it clears syncPending, cancels the scheduler alarm and resets the sync
	 * schedule. With no row, or if counting throws, it does nothing.
	 */
	final void syncNow() {
		
		int count = 0;
		AccountSettingsDb db = new AccountSettingsDb(this);
		
		try {
			count = db.countAccountRows("DB_EAS_ACCOUNT");
		} catch (Exception ex) {
		}
		finally
		{
			db.close();
		}
		if (count > 0) {
			
			logDebug("syncronization in ping service......");
			SyncScheduler.getInstance(application, getApplication());
			SyncScheduler.syncPending = false;
			SyncScheduler.getInstance(application, getApplication());
			SyncScheduler.cancelAlarm();
			SyncScheduler.getInstance(application,
					getApplication()).resetSyncSchedule();
			logDebug("syncronization in ping service after@@@@@@@......");
		}
	}

	/**
	 * Clears PingHandler.isPinging, then starts a new PingThread; called from onStart and from the
	 * retry paths in checkAccount.
	 */
	private void startPingThread() {
		PingHandler.isPinging = false;
		new PingThread(this).start();

	}

	private void cancelPing() {
		// Every offline branch and CANCEL go through here, which marks the EASSync sync as
		// inactive.
		EASSync.syncActive = false;
		Intent intent = new Intent();
		intent.setClassName("com.android.eas",
				"com.galmeren.eas.service.PingService");
		intent.setAction("CANCEL");

		PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
	}

	/**
	 * Reads Settings.System.AIRPLANE_MODE_ON, which is 1 when airplane mode is on and 0 when it is
	 * off, stores it in the static airplaneMode and returns it. If the read throws, the previous
	 * value is returned, which is 0 before any successful read.
	 */
	private int readAirplaneMode() {

		Settings setting = new Settings();
		Settings.System system;
		try {
			system = new Settings.System();
			airplaneSettingName = android.provider.Settings.System.AIRPLANE_MODE_ON;
			airplaneMode = android.provider.Settings.System.getInt(
					getContentResolver(), airplaneSettingName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return airplaneMode;
	}
	
	

	/**
	 * Runs on a PingThread. It reads the first DB_EAS_ACCOUNT row into an AccountSettings, copies
	 * push and alert settings from DB_EAS_SETTINGS into static fields, sets hasSyncKey, and sends
	 * a ping unless a sync is in progress. Only EasException is handled here; other exceptions
	 * propagate to PingThread, which then calls syncNow.
	 */
	final void checkAccount() {
		AccountSettings account = new AccountSettings();
		AccountSettingsDb db = new AccountSettingsDb(application);
		try {
			Cursor c = db.queryAccountRows("DB_EAS_ACCOUNT");
			c.moveToFirst();
			account.setServerName(c.getString(c
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			account.setUsername(c.getString(c
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(c.getString(c
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(c.getString(c
					.getColumnIndexOrThrow("DOMAIN")));
			account.setProtocolVersion(c.getString(c
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicyKey(c.getString(c
					.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(c.getInt(c
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setEmail(c.getString(c
					.getColumnIndexOrThrow("EMAIL")));

			account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(c.getString(c
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			// CONTACT_NATIVE may be missing from the table, in which case the setter is skipped.
			try {
				account.setContactNative(c.getInt(c
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}
			account.setAccountType(c.getShort(c
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			c.close();

			c = db.queryAccountRows("DB_EAS_SETTINGS");
			c.moveToFirst();
			directPush = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
			collection = c.getString(c
					.getColumnIndexOrThrow("COLLECTION"));
			alertTone = c.getString(c
					.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
			// Stored as a string; only "1" turns vibration on.
			vibrateAlert = c
					.getString(
							c.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"))
					.equalsIgnoreCase("1") ? true : false;

			c.close();

			c = db.queryAccountRows("DB_EAS_SYNCKEY");
			c.moveToFirst();
			// Whether a sync key exists is decided by the row count alone.
			hasSyncKey = false;
			if (c.getCount() > 0)
				hasSyncKey = true;
			c.close();
			logDebug("isPinging@@@@@@@:.........."
					+ PingHandler.isPinging + EASSync.syncInProgress);
			// While a sync is running, this pass ends with no ping sent and no retry scheduled.
			if (!EASSync.syncInProgress) {
				EASController.getInstance(application);
				EASController.sendPing(account);
			}
		} catch (EasException e) {
			logDebug("123 # EASException");
			EASSync.syncError = true;
			logDebug("ERROR222: " + e.getMessage() + failureCount);
			EASSync.syncActive = false;
			PingHandler.isPinging = false;
			// A provisioning error clears the policy key and runs processBatch. On success the
			// ping restarts unless a device wipe is pending, in which case the flag is cleared and
			// pinging stops. If processBatch fails, the two-minute alarm is set.
			if (e.getMessage().equals("Device Provisioning required")) {
				account.setPolicyKey("");
				try {
					EASController.getInstance(application);
					EASController.processBatch(account, null);
				} catch (EasException ex) {
					logDebug("Provisioning failed: " + ex.getMessage());
					scheduleRetryAlarm();
					return;
				}

				if (!PolicyManager.deviceWipePending)
					startPingThread();
				else
					PolicyManager.deviceWipePending = false;

			} else
			{
				// Example: starting from 0, failures one to three restart the ping with the count
				// at 1, 2 and 3. The fourth failure resets the count to 0 and sets the retry
				// alarm.
				if (failureCount < 3) {
					logDebug("#####");
					failureCount++;
					startPingThread();
				} else {
					failureCount = 0;
					scheduleRetryAlarm();
				}
			}
		}
		finally {
			db.close();
		}		
	}

	// Sets the scheduler alarm for 2 * 60000 ms = 2 minutes from now.
	private static void scheduleRetryAlarm() {
		long timeInMillies = Calendar.getInstance().getTimeInMillis() + 2 * 60000;
		Intent intent = new Intent(application, Schedulereceiver.class);
		// The target is Schedulereceiver with request code 0, so AlarmManager.set replaces any
		// alarm already pending for that same broadcast.
		PendingIntent pending = PendingIntent.getBroadcast(application, 0, intent, 0);
		((AlarmManager) application.getSystemService(Context.ALARM_SERVICE))
				.set(AlarmManager.RTC_WAKEUP, timeInMillies, pending);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * Posts a status-bar notification for new items of type notType. The settings come from a
	 * database opened with the static application field, while the notification uses the
	 * application argument. Any exception is printed and swallowed, and the database is always
	 * closed.
	 */
	public static void notifyUser(TaskData taskData, Application application, String notType) {
		logDebug("Before notifying......,,,,,,,,,,,,,,,,,,");
		int icon = 0;
		Notification notification = null;
		String notificationMsg = "";
		int margin = 0;
		int numberOfItems = 0;
		AccountSettingsDb db = new AccountSettingsDb(PingService.application);
		try {

			Cursor c = db.queryAccountRows("DB_EAS_SETTINGS");
			c.moveToFirst();

			alertTone = c.getString(c
					.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
			String vibrate = c.getString(
					c.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));

			String emailFilters = c.getString(c
					.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS"));
			boolean contains = false;
			if (notType.equalsIgnoreCase("Email")) {
				String[] filters = emailFilters.split(",");
				int size = filters.length;
				Vector filtersList = new Vector();
				if (size > 0) {

					for (int index = 0; index < size; index++) {

						if (filters[index].trim().length() > 0)
							filtersList.addElement(filters[index].trim());
					}
				}
	
				String from = "";
				if (taskData.getFrom().indexOf("<") >= 0)
					from = taskData.getFrom().substring(
							taskData.getFrom().indexOf("<") + 1,
							taskData.getFrom().length() - 1);
				else
					from = taskData.getFrom();
				contains = filtersList.contains(from);
				numberOfItems = filtersList.size();
			}
			vibrateAlert = vibrate.equalsIgnoreCase("1") ? true : false;
			c.close();
			// An email notifies only if no filters are set or the filters include the sender.
			// Other types leave numberOfItems at 0, so they always notify.
			if ((numberOfItems > 0 && contains) || numberOfItems == 0) {

				
				NotificationManager mNotificationManager = (NotificationManager) application
				.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notType.trim().equals("Email")) {
					icon = R.drawable.unread;
					notificationMsg = "You have new RemoSync mail from "
						+ taskData.getFrom();
				} else if (notType.trim().equals("Contacts")) {
					icon = R.drawable.contacts;					
					notificationMsg = "You have new RemoSync Contacts";
				}
				else if (notType.trim().equals("Calendar")) {
					icon = R.drawable.calendar;					
					notificationMsg = "You have new RemoSync Events";
				}
				else if (notType.trim().equals("Tasks")) {
					logDebug("task notification.....,,,,,,,,,,,,,,,,,,");
					icon = R.drawable.icon_task;					
					notificationMsg = "You have new RemoSync Tasks";
				}
				else {
					notificationMsg = "";
					icon = R.drawable.unread;
				}
					
				long when = System.currentTimeMillis();
				notification = new Notification(icon, notificationMsg, when);
	
				if (vibrateAlert) {
					// margin is 0, so the vibration starts at once, runs 100 ms, pauses 200 ms,
					// then runs 300 ms.
					notification.vibrate = new long[] { margin, 100, 200, 300 };
				}
	
				// Auto-cancel removes the notification when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
				// The MAIL_ALERT_TONE value is used directly as the sound URI.
				notification.sound = Uri.parse(alertTone);
	
				Intent notificationIntent = null;
				if (notType.equalsIgnoreCase("Email")) {
					notificationIntent = new Intent(application,
							EmailExpList.class);				
					notificationIntent.putExtra("ACTION", "PING");
				} else {
					notificationIntent = new Intent();
				}
	
				PendingIntent contentIntent = PendingIntent.getActivity(
						application, 0, notificationIntent, 0);
	
				if (notType.equalsIgnoreCase("Email")) {
					logDebug("Email notifying......,,,,,,,,,,,,,,,,,,");
					notification.setLatestEventInfo(application,
							taskData.getFrom(), taskData.getSubject(), contentIntent);
					// IDs are Email 1, Contacts 2, Calendar 3, and 4 for everything else, Tasks
					// included; a new notification with the same ID replaces the one already
					// shown.
					mNotificationManager.notify(1, notification);
				} else if (notType.trim().equals("Contacts")) {
					notification.setLatestEventInfo(application,
							notificationMsg, "", contentIntent);
					mNotificationManager.notify(2, notification);
				}
				else if (notType.trim().equals("Calendar")) {
					notification.setLatestEventInfo(application,
							notificationMsg, "", contentIntent);
					mNotificationManager.notify(3, notification);
				}
				else {
					
					notification.setLatestEventInfo(application,
							notificationMsg, "", contentIntent);
					mNotificationManager.notify(4, notification);
				}
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		logDebug("After notifying......");
	}
}
