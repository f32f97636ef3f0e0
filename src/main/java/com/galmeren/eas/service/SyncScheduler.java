/*
 * Decides when the single Exchange account syncs, using the DIRECT_PUSH and PERIODIC_SYNC flags
 * and the DirectPush and ScheduleSync rows stored in the database. resetSyncSchedule or
 * refreshAndReschedule loads those rows into syncSettings and calls reevaluateSchedule. That
 * method compares today's day name and hour with each window, then turns on push with a one-minute
 * CALL_PING alarm, sets a wake-up alarm for the next window edge or sync slot, or calls runSync to
 * enqueue a SyncCommand on CommandWorker. Every alarm targets Schedulereceiver with request code
 * 0, so a new plain alarm replaces the previous one, while the CALL_PING alarm is kept apart by
 * its action. Static flags carry the shared state: syncPending gates each enqueue, and
 * PingService.directPush, PingHandler.pingDone and EASSync.syncInProgress are read and written
 * across these methods. getInstance must run first, because it stores the context and application
 * that every alarm and database helper uses.
 */
package com.galmeren.eas.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.PolicySettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync.TaskLabels;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.email.EmailExpList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Sync scheduler for Exchange accounts.
 */
public final class SyncScheduler {
	
	/**
	 * Rows of DB_EAS_PERIODIC_SYNC as loaded by loadSyncSettings, shared by all static helpers.
	 * The PolicySettings fields are reused for other data: frequencyType holds START_TIME,
	 * frequencyValue END_TIME, complexity the SYNC_DAYS mask, minPassLength FREQUENCY in minutes
	 * and signature DAY_SELECTION. It stays null until the first load, and a failed load can leave
	 * it null.
	 */
	public static PolicySettings[] syncSettings = null;
	/**
	 * Created by the first getInstance call and returned unchanged by every later call.
	 */
	static SyncScheduler instance = null;
	
	/**
	 * Gate read by runSync, syncAccountNow and the three collection sync methods: when false they
	 * load the account but enqueue nothing. Many scheduling paths clear it before deciding what to
	 * do.
	 */
	public static boolean syncPending = false;
	/**
	 * When true, the scheduled paths still set their alarm but skip the immediate runSync or
	 * syncAccountNow call.
	 */
	public static boolean customClicked=false;
	Calendar nowCalendar; 
	Date today;
	/**
	 * Built in the constructor with a reference back to this scheduler and started at once.
	 */
	public    SchedulerWorker worker ;
	int dayOfWeek;
	/**
	 * Given to every SyncCommand as its replyHandler; this class never assigns it, so commands
	 * carry whatever a caller stored here.
	 */
	public Handler handler;
	/** Context for this object. */
	static Context appContext;
	/**  Application for this object. */
	static Application application;
 
	/**
	 * Indexed by Date.getDay(), where 0 is Sunday, to get the name that is looked up in the
	 * vectors built by SyncSchedules.dayNamesFromMask.
	 */
	private final String[] dayNames = {
			"Sun",
			"Mon",
			"Tue",
			"Wed",
			"Thu",
			"Fri",
			"Sat"
	};
	
	/**
	 * Item being checked in dispatchPendingEmails; it is overwritten on each pass of its loop.
	 */
	private TaskData currentEmail = null;
	/** ArrayList for storing the PendingEmailItems. */
	public ArrayList pendingEmails = new ArrayList();
	/**
	 * Scratch calendar shared by the alarm helpers. schedulePingAlarm reads it as its base time,
	 * so each of its callers resets it to now first, which puts the ping one minute ahead. Most
	 * other helpers leave it set to the time they compared against.
	 */
	Calendar nextAlarm;
	/**
	 * Written by getDirectPushSetting and getScheduleSyncSetting with the number of loaded rows.
	 */
	int syncSettingCount = 0;
	/**
	 * Start and end hours copied from the DirectPush row by getDirectPushSetting.
	 */
	int directPushStartHour = 0;
	int directPushEndHour = 0;
	int unusedCounter = 0;
	int unusedSlot = 0;
	/**
	 * Day names from the last dayNamesFromMask call. They are kept between evaluations, so when a
	 * row's start hour is -1 the old names remain; that is why each test of these vectors also
	 * checks the start hour against -1.
	 */
	Vector directPushDays = new Vector();
	Vector scheduleSyncDays = new Vector();
	/**
	 * Turns a start and end hour into a vector of hours and a day mask into day names.
	 */
	SyncSchedules timeParser = new SyncSchedules();
	/**
	 * One AccountSettings object reused for every sync. runSync and syncAccountNow refill it from
	 * the DB_EAS_ACCOUNT row before each attempt, and every SyncCommand carries this same object.
	 */
	AccountSettings account=new AccountSettings();
	/**
	 * Copied from DB_EAS_SETTINGS by reevaluateSchedule, with 1 meaning enabled. runDirectPushLoop
	 * also tests directPushEnabled as its loop condition.
	 */
	public int directPushEnabled=0;
	public int periodicSyncEnabled=0;
	int hourOfDay;
	String collection;
	/**
	 * Consecutive network-failure retries. It is capped at three and reset to 0 after any sync
	 * pass that ends without an exception.
	 */
	int retryCount = 0;
	private boolean rescheduling = false;
	/**
	 * Next sync slot computed by computeAlignedTime or computeHourlyTime and passed to setAlarmAt.
	 * For a frequency outside 15, 30, 60, 120 and 240 it is not recomputed and keeps its earlier
	 * value.
	 */
	Calendar scheduledTime;
	PolicySettings scheduleSyncSetting;

 
	/**
	 * Constructor.
	 */
	SyncScheduler() {
		// The worker exists and is started before getInstance returns the singleton.
		this.worker = new SchedulerWorker(this);
		worker.start();
	}
 	
	/**
	 * @return the instance
	 */
	public static SyncScheduler getInstance(Context context,Application application) {
		// Only the first call stores the context and application in the static fields; later calls
		// ignore their arguments and return the existing instance.
		if (instance == null)
		{	
			appContext=context;
			if(application==null)
				SyncScheduler.application=application;
			SyncScheduler.application=application;
			instance = new SyncScheduler();
		
		}
		return instance;
	}
	/**
	 * True only when a DirectPush row has start hour 7, end hour 19, day mask 127 and
	 * DAY_SELECTION "Every". reevaluateSchedule requires this and the matching ScheduleSync test
	 * before it uses runDirectPushLoop.
	 */
	private static boolean isDirectPushConfigured() {
		boolean directPushSelected = false;
		if (syncSettings != null) {
			int directPushSettingCount = syncSettings.length;
			for (int i = 0; i < directPushSettingCount; i++) {
				if (syncSettings[i].getName().equals("DirectPush")) {
					int startTime = syncSettings[i].getFrequencyType();
					int endTime = syncSettings[i].getFrequencyValue();
					String selection=syncSettings[i].signature;
					// All four values must match exactly; a row with start 8 or a different mask
					// leaves the result false, and the loop moves on to any later DirectPush row.
					if (startTime == 7 && endTime == 19 && 127 == (syncSettings[i].getComplexity())&& selection.equals("Every")){
						directPushSelected = true;
						break;
					}
				}
			}
		}

		return directPushSelected;
	}
	/**
	 * True only when a ScheduleSync row has start hour 19, end hour 7, a 60-minute frequency, day
	 * mask 127 and DAY_SELECTION "Every"; this is the counterpart of the DirectPush test.
	 */
	private static boolean isScheduleSyncConfigured() {
		boolean scheduleSyncSlected = false;
		int scheduleSyncSettingCount = syncSettings.length;
		if (syncSettings != null) {
			for (int i = 0; i < scheduleSyncSettingCount; i++) {
				if (syncSettings[i].getName().equals("ScheduleSync")) {
					int startTime = syncSettings[i].getFrequencyType();
					int endTime = syncSettings[i].getFrequencyValue();
					int frequency=syncSettings[i].getMinPassLength();
					String selection=syncSettings[i].signature;
					if (startTime == 19 && endTime == 7 && frequency==60&& 127 == (syncSettings[i].getComplexity())&& selection.equals("Every")){
						scheduleSyncSlected = true;
						break;
					}
				}
			}
		}
		return scheduleSyncSlected;
	}
	/**
	 * Sets the receiver alarm for today at the given hour with minute 0; seconds and milliseconds
	 * keep their current values. Example: at 14:20 an hour of 19 gives 19:00 today, but an hour of
	 * 7 gives 07:00 today, which has passed, so no alarm is set and any existing alarm stays.
	 */
	private void setAlarmForHour(int nxthr){
		nowCalendar = Calendar.getInstance();
		nextAlarm = Calendar.getInstance();
		nextAlarm.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
		nextAlarm.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
		nextAlarm.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH));
		nextAlarm.set(Calendar.HOUR_OF_DAY, nxthr);
		nextAlarm.set(Calendar.MINUTE, 0);
		String msg = "setDBtimetoReceiver:" + nextAlarm;
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		long alarmAtTime = nextAlarm.getTimeInMillis();
		nextAlarm = Calendar.getInstance();
		// Compared against a fresh reading of now, taken after the target was built.
		boolean bool = (alarmAtTime >= nextAlarm.getTimeInMillis());
		msg = "set time :" + alarmAtTime + " : " + nextAlarm.getTimeInMillis() + bool;

		// Past times are never handed to AlarmManager, which would otherwise fire them at once.
		if (alarmAtTime >= nextAlarm.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, alarmAtTime,
					pendingIntent);
		}
		// nextAlarm ends up holding the computed target even when no alarm was set.
		nextAlarm.setTimeInMillis(alarmAtTime);
		msg = "After the DP is set: " + nextAlarm.getTime().toString();
	}
 
	/** called to fix alarm for dp or calendar from different scenarios
	 */
	private void scheduleBetweenHours(int fromhr, int tohr) {
		// c1 is today at tohr and c2 is today at fromhr, both keeping the current minute. Both
		// callers pass the direct push start as fromhr and the schedule start as tohr.
		Calendar nowCalendar = Calendar.getInstance();
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, tohr);
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, fromhr);
		int hourOfDay = nowCalendar.get(Calendar.HOUR_OF_DAY);

		// Before today's tohr: the first two branches both set tohr whenever the current hour
		// differs from it. Example with fromhr 7 and tohr 19 at 10:15: the alarm goes to 19:00, so
		// 07:00 is not used here.
		if(nowCalendar.before(c1))
		{
			if (c1.before(c2) && hourOfDay != tohr){
				setAlarmForHour(tohr);
			}
			else if (nowCalendar.before(c1) && hourOfDay != tohr){
				setAlarmForHour(tohr);
			}  
			else if (hourOfDay != fromhr) {
				setAlarmForHour(fromhr);
			}
		}
		else
		{
			String msg="current dp***********"+nowCalendar.before(c2);
			// Past tohr: set fromhr later today if it is still ahead. Otherwise the next-day alarm
			// uses whichever hour comes first on the clock. Example with fromhr 7 and tohr 19 at
			// 20:00: 19 is not before 7, so the alarm is 07:00 tomorrow.
			if (nowCalendar.before(c2))
			{
				if(hourOfDay!=fromhr)
				{
					setAlarmForHour( fromhr);
				}
			}
			else if (c1.before(c2))
			{
				scheduleNextDay(tohr);
			}  
			else {
				scheduleNextDay(fromhr);
			}
		}
	}
	
	
	/**
	 * Schedules a retry sync alarm.
	 * @param ctx the application context
	 */
	private static void scheduleRetryAlarm(Context ctx) {
		// Five minutes ahead, in milliseconds (5 × 60 × 1000 = 300,000). Because it uses the same
		// intent and request code, this alarm replaces any receiver alarm already set.
		long triggerTime = Calendar.getInstance().getTimeInMillis() + 5 * 60 * 1000;
		Intent intent = new Intent(ctx, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
	}

	
	/**
	 * Sets the receiver alarm at the given time unless it is already past.
	 */
	private void setAlarmAt(Calendar c1) {
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		long alarmAtTime = c1.getTimeInMillis();
		// nextAlarm is overwritten with the current time for the comparison, so after this call it
		// no longer holds the sync slot.
		nextAlarm = Calendar.getInstance();
		boolean bool = (alarmAtTime >= nextAlarm.getTimeInMillis());
		String msg = "set time :" + bool;
		if (alarmAtTime >= nextAlarm.getTimeInMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, alarmAtTime, pendingIntent);
		}
		msg = "set time to reciver:" + c1;
	}

	/**
	 * Reloads the account and the COLLECTION setting, then enqueues at most one sync command. It
	 * does so only when freq is one of the allowed values and syncPending is set. Errors are
	 * routed by message text in the outer catch.
	 */
	private void runSync(int freq){
		TaskLabels labels = new TaskLabels();
		labels.setFourth("Inbox");
		// Replaces the shared queue with an empty list before the sync, so dispatchPendingEmails
		// counts only what is queued from here on.
		PingHandler.getInstance().syncQueue = new ArrayList();
		String status[] = new String[1];
		String error[] = new String[1];
		AccountSettingsDb db = new AccountSettingsDb(appContext);
		SyncKeyDao keyDao = new SyncKeyDao(appContext);
		try {
			// Assumes the account row exists. With no row, moveToFirst fails and the first
			// getString throws, which lands in the outer catch.
			Cursor c = db.queryAccountRows("DB_EAS_ACCOUNT");
			c.moveToFirst();
			account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			account.setProtocolVersion(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicyKey(c.getString(c.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
			account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(((short)(c.getShort(
					c.getColumnIndexOrThrow("ACCOUNT_TYPE")))));
			//*****For company Contact is available or not**********
			try{
				account.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE")));
			}
			catch(IllegalArgumentException ex){
				//To support older version this exception handling is used
			}
			c.close();
			Cursor cursor = db.queryAccount("DB_EAS_SETTINGS");
			cursor.moveToFirst();
			collection = cursor.getString(cursor
					.getColumnIndexOrThrow("COLLECTION"));
			cursor.close();
			String msg = "SCHEDULE_SYNC.............." + SyncScheduler.syncPending;
			msg = "EASSync.Manualsyncruning.." + EASSync.syncInProgress
					+ collection;
			// Other freq values, including -1, skip the enqueue but still reset retryCount below.
			if ((freq==15||freq==30||freq==60||freq==120||freq==240)
					&& SyncScheduler.syncPending) {
				// While syncInProgress is true, flagReceiverSync will not set syncPending again.
				// The email and tasks paths leave it set; syncContacts and syncCalendar clear it
				// after enqueueing.
				EASSync.syncInProgress = true;
				EASSync.syncCancelled = false;
				// The checks are substring tests in fixed order, so only one collection syncs per
				// pass. Example: a COLLECTION value containing both "EMAIL" and "CONTACT" syncs
				// email only.
				if (collection.contains("EMAIL")) {
					try {
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.replyHandler = handler;
						cmd.context = appContext;
						cmd.application = application;
						cmd.type = 151;
						cmd.folderId = "Inbox";
						cmd.collectionId = labels.getFirst();
						cmd.resultHandler  = null;
						CommandWorker worker = CommandWorker.getInstance();
						worker.enqueue(cmd);
					} catch (Exception e) {
						// A sync key mismatch is recorded against "Inbox" and the pass continues.
						// The second array carries "ERROR" and the third the message, the same
						// argument order the other recorders use. Any other message is rethrown so
						// the outer catch can route it.
						if (e.getMessage().equals(
								"Synchronization key mismatch or invalid synchronization key")) {
							error[0] = "ERROR";
							status[0] = e.getMessage();
							keyDao.updateSyncKey("Inbox", error, status);
						} else
							throw new EasException(e.getMessage());
					}
				} else if (collection.contains("CONTACT")) {
					syncContacts();
				}
				else if (collection.contains("CALENDAR")) {
					syncCalendar();
				} else if (collection.contains("TASKS")) {
					syncTasks();
				}
			}
			// Reached only when nothing above threw, which ends the current run of network
			// retries.
			retryCount = 0;
		} catch (Exception e) {
			String msg2 = "ERROR: " + e.getMessage();
			// A provisioning or policy error clears the stored policy and provisions again through
			// performSync, which calls runSync once more.
			if (e.getMessage().equals("Device Provisioning required") || e.getMessage().equals("Invalid request")) {// for policy error
				account.setPolicyKey("");
				performSync(account, freq);
			}
			else if (e.getMessage().equals("Network not available, Try again later")) {
				if (retryCount < 3){
					retryCount++;
					runSync(freq);
				}
				else{
					SyncSchedules.hasAlarm = false;
				}
			}
			else {
				// Any other failure, including a missing account row, cancels and rebuilds the
				// schedule through the re-entry guard.
				rebuildSchedule();
			}
		}finally{
			// Both database helpers are closed on every path, including the retry and provisioning
			// paths, which open their own.
			db.close();
			keyDao.close();
		}
	}

	// Cancels the alarm and rebuilds the schedule, unless that rebuild is already running: it
	// can sync again and fail the same way, as with no account row.
	private void rebuildSchedule() {
		if (!rescheduling) {
			rescheduling = true;
			try {
				cancelAlarm();
				resetSyncSchedule();
			} finally {
				rescheduling = false;
			}
		}
	}

	/**
	 * Same decision as scheduleBetweenHours with the two hours in the opposite roles: c1 is sttime
	 * and c2 is endtime. Callers pass the direct push start and the schedule start. Example with 7
	 * and 19: at 05:30 the alarm is 07:00; at 12:00 it is 19:00; at 21:00 it is 07:00 tomorrow.
	 */
	private void scheduleWindowAlarm(int sttime,int endtime){ 

		Calendar nowCalendar = Calendar.getInstance();
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, sttime);
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, endtime);
		int hourOfDay = nowCalendar.get(Calendar.HOUR_OF_DAY);
		String msg="......"+c1.before(c2);
		if(nowCalendar.before(c1))
		{	
			if (c1.before(c2) && hourOfDay != sttime){
				setAlarmForHour(sttime);
			}
			else if (nowCalendar.before(c1) && hourOfDay != sttime){
				setAlarmForHour(sttime);
			}  
			else if (hourOfDay != endtime) {
				setAlarmForHour(endtime);
			}
		}
		else
		{
			msg="current***"+nowCalendar.before(c2);
			// Past today's sttime: endtime is used if still ahead. Otherwise the next-day alarm
			// uses whichever hour comes earlier on the clock.
			if (nowCalendar.before(c2))
			{
				if(hourOfDay!=endtime)
				{
					setAlarmForHour( endtime);
				}
			}
			else if (c1.before(c2))
			{
				scheduleNextDay(sttime);
			}  
			else {
				scheduleNextDay(endtime);
			}
		}


	}
	//15 or 30 min
	private Calendar computeAlignedTime(int freq, int min){
		// Rounds up to the next quarter or half hour inside the current hour. The minute comes
		// from the caller and the hour from a fresh Date.
		Calendar nowCalendar = Calendar.getInstance();
		Calendar c1 = Calendar.getInstance();
		today = new Date();
		hourOfDay = today.getHours();
		c1.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
		c1.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
		c1.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH));
		c1.set(Calendar.HOUR_OF_DAY, hourOfDay);
		// Example: minute 7 with freq 15 gives :15, and minute 50 gives minute 60. The lenient
		// Calendar carries 60 into the next hour, so 10:50 becomes 11:00. Seconds keep their
		// current value.
		if(freq==15){
			if(min<15){
				c1.set(Calendar.MINUTE, 15);
			}
			else if(min<30){
				c1.set(Calendar.MINUTE, 30);
			}
			else if(min<45){
				c1.set(Calendar.MINUTE, 45);
			}
			else if(min<60){
				c1.set(Calendar.MINUTE, 60);
			}
		}  
		else if(freq==30){
			if(min<30){
				c1.set(Calendar.MINUTE, 30);
			}
			else if(min<60){
				c1.set(Calendar.MINUTE, 60);
			}
		}

		return c1;
	}
	//Hour 
	private Calendar computeHourlyTime(int freq){
		// Gives the next full-hour slot 1, 2 or 4 hours ahead for freq 60, 120 or 240. Any other
		// freq keeps the current hour with minute 0.
		Calendar nowCalendar = Calendar.getInstance();
		Calendar c1 = Calendar.getInstance();
		today = new Date();
		int hourOfDay = today.getHours();
		String msg="dayTime......."+hourOfDay;
		today.getMinutes();
		int dayofmth=nowCalendar.get(Calendar.DAY_OF_MONTH);
		int mth=nowCalendar.get(Calendar.MONTH);
		msg="dayofmonth......."+dayofmth;
		msg="Month......."+mth;
		c1.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
		c1.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
		c1.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH));
		// At 23:xx the slot is on the next day: 00:00 for 60, 01:00 for 120 and 03:00 for 240, the
		// same hours that 23 + 1, 2 or 4 wraps to.
		if(hourOfDay==23)	{
			int time=0;
			if(freq==60){
				time=0;
			}
			else if(freq==120){
				time=1;
			}
			else if(freq==240){
				time=3;
			}
			// roll() does not carry into larger fields, so the day wraps to the 1st and month and
			// year are advanced by hand
			c1.roll(Calendar.DAY_OF_MONTH, 1);
			// Months with 31 days. Example: on 31 January the day rolls to 1, and the month rolls
			// from January to February.
			if(mth==0||mth==2||mth==4||mth==6||mth==7||mth==9||mth==11)
			{
				if(dayofmth==31)
				{
					c1.roll(Calendar.MONTH, 1);
				}
			}
			else if(mth==1)
			{
				// February ends on the 28th, or on the 29th in a leap year.
				if(dayofmth==nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
				{
					c1.roll(Calendar.MONTH, 1);
				}
			}
			else if(mth==3||mth==5||mth==8||mth==10)
			{
				if(dayofmth==30)
				{
					c1.roll(Calendar.MONTH, 1);
				}
			}
			// On 31 December the year is rolled too, giving 1 January of the next year. The month
			// roll above has already wrapped December to January.
			if(mth==11&&dayofmth==31)
			{
				c1.roll(Calendar.YEAR, 1);
			}
			c1.set(Calendar.HOUR_OF_DAY, time);
			c1.set(Calendar.MINUTE, 0);
		}
		else{
			if(freq==60){
				// Before 23 the hour can pass 23. Example: 22:40 with freq 120 sets hour 24, which
				// the lenient Calendar turns into 00:00 the next day, so no manual rollover is
				// needed.
				hourOfDay = hourOfDay + 1;
			}else if(freq==120){
				hourOfDay = hourOfDay + 2;
			}else if(freq==240){
				hourOfDay = hourOfDay + 4;
			}
			c1.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c1.set(Calendar.MINUTE, 0);
		}
		return c1;
	}



	/**
	 * Reloads the settings rows and re-runs the scheduling decision under a partial wake lock, so
	 * the CPU stays awake until the alarm is set. Exceptions are printed and swallowed, and the
	 * lock is released in finally on every path.
	 */
	public void refreshAndReschedule(){
		PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "PushMail SSTAG");
		wakeLock.acquire();
		AccountSettingsDb db = new AccountSettingsDb(appContext);
		try {
			AccountSettingsDb.reset();
				syncSettings = loadSyncSettings();
				reevaluateSchedule();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			db.close();
			wakeLock.release();
		}
	}

	/**
	 * Routes a failure message from a sync attempt. A key mismatch is first recorded against a
	 * non-empty collection. That message matches none of the later tests, so it also ends in the
	 * final branch, which cancels the alarm and rebuilds the schedule.
	 */
	public final void handleSyncError(SyncKeyDao keyDao, String collection, String message){
		String status[] = new String[1];
		String error[] = new String[1];
		if (collection.length()>0 && message.equals(
				"Synchronization key mismatch or invalid synchronization key")) {
			status[0] = "ERROR";
			error[0] = message;
			keyDao.updateSyncKey(collection, status, error);
		}
		// Clears the stored policy key and provisions again. The -1 passed on makes performSync
		// follow with syncAccountNow rather than runSync.
		if(message.equals("Device Provisioning required") ||  //pin lock expire
				message.equals("Invalid request")){
			account.setPolicyKey("");
			account.setPolicyKey("");
			performSync(account, -1);
		}
		else if(message.equals("Network not available, Try again later")){

			// Up to three immediate retries through syncAccountNow. After that the alarm is
			// cancelled and the schedule rebuilt directly, without the rebuildSchedule guard.
			if (retryCount < 3){
				retryCount++;
			    syncAccountNow();
			}
			else{
				cancelAlarm();
				resetSyncSchedule();
			}
		}
		else {
			cancelAlarm();
			resetSyncSchedule();
		}  
	}
	/**
	 * Method to dispatch pending PendingEmailItems saved locally.
	 *
	 */
	public final void dispatchPendingEmails() {
		
		// Does nothing when the queue is empty. With push enabled it opens the email list once;
		// otherwise it sends one notification for each queued item whose trimmed subject is
		// non-empty.
		int itemCount = PingHandler.getInstance().syncQueue.size();
		if (itemCount > 0) {
			String msg;
			msg = "PING isInbox:...scedulealrm......."+PingHandler.pushEnabled;
			if (PingHandler.pushEnabled) {
					EmailExpList.startDisplay(application);
				
			} else {
				
				for (int m = 0; m < itemCount; m++) {
					currentEmail = new TaskData();
					currentEmail = ((TaskData) PingHandler.getInstance().syncQueue.get(m));
					if((currentEmail.getSubject().trim()).length()>0){
						PingService.notifyUser(currentEmail, application,"Email");
					}
				}
			}
		}
	}
	
	/**
	 * Cancels only the plain receiver alarm. The CALL_PING alarm has a different action, so its
	 * PendingIntent does not match and it stays set. appContext must already be set by
	 * getInstance.
	 */
	public static void cancelAlarm() {
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * Same steps as refreshAndReschedule. rebuildSchedule and handleSyncError call it after a
	 * failed sync.
	 */
	public void resetSyncSchedule(){
		PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "PushMail SSTAG");
		wakeLock.acquire();
		AccountSettingsDb db = new AccountSettingsDb(appContext);
		try {
			AccountSettingsDb.reset();
				syncSettings = loadSyncSettings();
				reevaluateSchedule();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			db.close();
			wakeLock.release();
		}
	}

	/**
	 * Evaluates sync settings and schedules syncs accordingly.
	 */
	private void reevaluateSchedule() {
		PolicySettings syncSetting;
		String dayName;
		AccountSettingsDb db = new AccountSettingsDb(appContext);
		try {

			// Assumes one settings row exists. The two flags select one of four cases: both on,
			// periodic only, push only, or both off. When both are off nothing is scheduled or
			// cancelled here.
			Cursor c = db.queryAccountRows("DB_EAS_SETTINGS");
			c.moveToFirst();
			directPushEnabled=c.getInt(c.getColumnIndexOrThrow(
					"DIRECT_PUSH"));
			periodicSyncEnabled=c.getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC"));
			c.close();
			String msg = "iDP: " + directPushEnabled;
			msg = "iSH: " + periodicSyncEnabled;
			// Both enabled: the settings rows are reloaded, then either the fixed default pair or
			// the general push-plus-schedule rules are applied.
			if(directPushEnabled==1 && periodicSyncEnabled==1){
				syncSettings = loadSyncSettings();
				boolean isDirectPush = isDirectPushConfigured();
				boolean isScheduleSync = isScheduleSyncConfigured();
				boolean defaultExit = false;
				// The default pair is a DirectPush window of 7 to 19 plus a ScheduleSync window of
				// 19 to 7 with all-day masks, and it is handled by runDirectPushLoop.
				if (isDirectPush == true && isScheduleSync == true) {
					defaultExit = true;
				}
				msg = "defaultExit:123: ::::: " + defaultExit;
				msg = "receiver::::: " + SyncSchedules.hasAlarm;
				if (defaultExit) {
					// call dp fun
					runDirectPushLoop();
				} else {
					//******* DP ***************************
					syncPending = false;
					PingService.directPush = 0;
					PingHandler.pingDone = false;
					directPushSetting = new PolicySettings();
					directPushSetting = getDirectPushSetting();
					nextAlarm = Calendar.getInstance();
					nowCalendar = Calendar.getInstance();
					int dpStartTime = directPushSetting.getFrequencyType();
					int dpEndTime = directPushSetting.getFrequencyValue();
					Vector dpHours = new Vector();
					// A start hour of -1 marks an unconfigured window: the hours vector stays
					// empty and the day names keep their older value.
					if(dpStartTime != -1) {
						dpHours = timeParser
						.hourRange(directPushSetting.getFrequencyType(),
								directPushSetting.getFrequencyValue());
						directPushDays = timeParser
						.dayNamesFromMask(directPushSetting.getComplexity());
					}
					today = new Date();
					dayOfWeek = today.getDay();
					hourOfDay = today.getHours();
					int min = today.getMinutes();
					dayName = dayNames[today.getDay()];
					msg = "hours" + dpHours;
					msg = "dpDays" + directPushDays;
					msg = "ddday...." + dayName;
					msg = "dayTime" + hourOfDay;
					//*********** SH ***************
					syncSetting = new PolicySettings();
					syncSetting = getScheduleSyncSetting();
					int scheStartTime = syncSetting.getFrequencyType();
					int scheEndTime = syncSetting.getFrequencyValue();
					Vector schHours = new Vector();
					if(scheStartTime != -1) {
						schHours = timeParser
						.hourRange(syncSetting.getFrequencyType(),
								syncSetting.getFrequencyValue());
						scheduleSyncDays = timeParser
						.dayNamesFromMask(syncSetting.getComplexity());
					}
					msg = "sh hours" + schHours;
					msg = "sh shDays" + scheduleSyncDays;
					// Today is a push day. An hour counts only if it is in the push hours and
					// either equals the start hour or is below the end hour. Example: with a
					// 7-to-19 window, 18 counts.
					if (directPushDays.size() > 0 && directPushDays.contains(dayName) && dpStartTime != -1) {
						boolean validPeriod = false;
						if (dpHours.contains(hourOfDay) && hourOfDay == dpStartTime) {
							validPeriod = true;
						} else if (dpHours.contains(hourOfDay) 
								&& hourOfDay < dpEndTime) {
							validPeriod = true;
						}
						msg = "valid!!.." + validPeriod;
						if (dpHours.contains(hourOfDay) && validPeriod) {
							try {
								PingService.directPush = 1;
								PingHandler.pingDone = true;
								syncPending = false;
								// The plain receiver alarm is cancelled before push starts, so
								// only the CALL_PING alarm is left.
								cancelAlarm();
								Calendar curcal= Calendar.getInstance();
								Calendar dpetime = Calendar.getInstance();
								// The end time is today at the end hour with the current minute.
								// If it is still ahead, the ping fires one minute from now, since
								// nextAlarm was reset to now above. Otherwise the next alarm is
								// tomorrow at the push start.
								dpetime.set(Calendar.HOUR_OF_DAY, dpEndTime);
								boolean isFuture=curcal.before(dpetime);
								if(isFuture){
									msg = " dpetime: " + dpEndTime;
									schedulePingAlarm();
								}else{
									scheduleNextDay(dpStartTime);
								}

							} catch (Exception ex) {
								// scheduling failures are ignored here
							}
						} else {
							// A push day, but outside the push hours: the scheduled-sync window
							// decides instead.
							PingService.directPush = 0;
							PingHandler.pingDone = false;
							if (scheduleSyncDays.size() > 0 && scheduleSyncDays.contains(dayName) && scheStartTime != -1) {
								// Inside the schedule hours and not at the end hour: mark the sync
								// pending, set the alarm for the next slot, and sync now. pingDone
								// was just cleared, so the immediate sync depends only on
								// customClicked.
								if (schHours.contains(hourOfDay) && hourOfDay!=scheEndTime) {
									flagReceiverSync();
									PingService.directPush = 0;
									PingHandler.pingDone = false;
									int frequency = syncSetting.getMinPassLength();
									msg = "DBFreq@@@@@@@@@@@@.." + frequency;
									if (frequency == 15 || frequency == 30) {
										scheduledTime =
											computeAlignedTime(frequency, min);
									} else if(frequency == 60 || frequency == 120
											|| frequency == 240) {
										scheduledTime =
											computeHourlyTime(frequency);
									}
									if(hourOfDay!=scheEndTime){
										msg = "calendar................................." + min;
										setAlarmAt(scheduledTime);
										if(!PingHandler.pingDone&&!customClicked)
										runSync(frequency);
									}

								} else {
									// Outside both windows: the alarm goes to the next edge of the
									// push or schedule window.
									scheduleWindowAlarm(dpStartTime,scheStartTime);
								}
							} else {
								scheduleWindowAlarm(dpStartTime,scheStartTime);
							}
						}
					} 
					else if (scheduleSyncDays.size() > 0 && scheduleSyncDays.contains(dayName) && scheStartTime != -1) {
							PingService.directPush = 0;
							PingHandler.pingDone = false;
							if (schHours.contains(hourOfDay) && hourOfDay!=scheEndTime) {
								flagReceiverSync();
								PingService.directPush = 0;
								PingHandler.pingDone = false;
								int frequency = syncSetting.getMinPassLength();
								msg = "DBFreq@@@@@@@@@@@@.." + frequency;
								if (frequency == 15 || frequency == 30) {
									scheduledTime =
										computeAlignedTime(frequency, min);
								} else if(frequency == 60 || frequency == 120
										|| frequency == 240) {
									scheduledTime =
										computeHourlyTime(frequency);
								}
								if(hourOfDay!=scheEndTime){
									msg = "calendar................................." + min;
									setAlarmAt(scheduledTime);
									if(!PingHandler.pingDone&&!customClicked)
									runSync(frequency);
								}

							}  
							else if (directPushDays.size() > 0 && directPushDays.contains(dayName) && dpStartTime != -1){
								if(dpHours.contains(hourOfDay) && hourOfDay < dpEndTime) {
									try {
										PingService.directPush = 1;
										syncPending = false;
										cancelAlarm();
										setAlarmForHour(dpEndTime);
									} catch (Exception ex) {
										// scheduling failures are ignored here
									}
								}
								else{
									scheduleBetweenHours(dpStartTime,scheStartTime);
								}
							}
							else{
								// Outside the schedule hours: scheduleBetweenHours picks the next
								// alarm from the push start and schedule start hours.
								scheduleBetweenHours(dpStartTime,scheStartTime);
							}
						}
					else{
						directPushSetting = new PolicySettings();
						directPushSetting = getDirectPushSetting();
						int sttime=directPushSetting.getFrequencyType();
						scheduleSyncSetting = new PolicySettings();
						scheduleSyncSetting = getScheduleSyncSetting();
						int endtime=scheduleSyncSetting.getFrequencyType();
						Calendar nowCalendar = Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c2.set(Calendar.HOUR_OF_DAY, endtime);
						Calendar c1 = Calendar.getInstance();
						c1.set(Calendar.HOUR_OF_DAY, sttime);
						int hourOfDay = nowCalendar.get(Calendar.HOUR_OF_DAY);
						msg="hourofday"+hourOfDay;
						msg="dptime first....."+c1.before(c2);
						// Example with push start 7 and schedule start 19: at 10:00 the alarm is
						// 19:00 today, and at 20:00 it is 07:00 tomorrow. With the starts reversed
						// (19 and 7): at 05:00 the alarm is 07:00, at 10:00 it is 19:00, and at
						// 21:00 it is 07:00 tomorrow.
						if(c1.before(c2))
						{	
							if (nowCalendar.before(c1) && hourOfDay != sttime){
								setAlarmForHour(sttime);
							} 
							else if (nowCalendar.before(c2) && hourOfDay != endtime){
									setAlarmForHour(endtime);
							}  
						
							else {
								scheduleNextDay(sttime);
							}
						}
						else if (nowCalendar.before(c2) && hourOfDay != endtime)
						{
							setAlarmForHour( endtime);
						}
						else if (nowCalendar.before(c1) && hourOfDay != sttime)
						{
							setAlarmForHour( sttime);
						}  
						else {
							scheduleNextDay(endtime);
						}
					}
				}
			}
			// Periodic only: push is turned off, and the ScheduleSync row alone decides.
			if (periodicSyncEnabled == 1 && directPushEnabled == 0){ 
				// periodic sync case 
				PingService.directPush = 0;
				PingHandler.pingDone = false;
				syncSetting = new PolicySettings();
				syncSetting = getScheduleSyncSetting();
				today = new Date();
				dayOfWeek = today.getDay();
				hourOfDay = today.getHours();
				int min = today.getMinutes();
				int startTime = syncSetting.getFrequencyType();
				int endTime = syncSetting.getFrequencyValue();
				Vector hours = new Vector();
				if(startTime != -1) {
					hours = timeParser
					.hourRange(syncSetting.getFrequencyType(),
							syncSetting.getFrequencyValue());
					scheduleSyncDays = timeParser
					.dayNamesFromMask(syncSetting.getComplexity());
				}
				dayName = dayNames[today.getDay()];

				msg = "sh dayTime" + hourOfDay;

				msg = "sh hours" + hours;
				msg = "sh shDays" + scheduleSyncDays;
				msg = "sh ddday...." + dayName;
				if (scheduleSyncDays.size() > 0 && scheduleSyncDays.contains(dayName) && startTime != -1) {
					// Inside the schedule hours, flagReceiverSync may set syncPending, and the
					// next slot is computed from FREQUENCY.
					if (hours.contains(hourOfDay)) {
						msg = "EASSync.Manualsyncruning.." + EASSync.syncInProgress;
						flagReceiverSync();
						PingService.directPush = 0;
						PingHandler.pingDone = false;
						int frequency = syncSetting.getMinPassLength();
						msg = "DBFreq@@@@@@@@@@@@.." + frequency;
						if (frequency == 15 || frequency == 30) {
							scheduledTime = computeAlignedTime(frequency, min);
						} else if(frequency == 60 || frequency == 120
								|| frequency == 240) {
							scheduledTime = computeHourlyTime(frequency);
						}
						// Before the end hour: set the next slot and sync now. At the end hour:
						// set tomorrow's start, and if the minute is exactly 0, run one last sync.
						// Example with a window of 8 to 18: at 18:00 the alarm is 08:00 tomorrow
						// and a sync also runs at once.
						if(hourOfDay!=endTime){
							setAlarmAt(scheduledTime);
							msg="PingHandler.DIRECT_PUSH schedule:"+PingHandler.pingDone+
							"CUSTOM_CLICKED::"+customClicked;
							if(!PingHandler.pingDone&&!customClicked)
							runSync(frequency);
						}
						else{
							scheduleNextDay(startTime);
							if(hourOfDay==endTime&&min==0)
							{
								if(!customClicked)
								syncAccountNow();
							}
						}

					} else {
						Calendar curCal=Calendar.getInstance();
						Calendar c2 = Calendar.getInstance();
						c2.set(Calendar.HOUR_OF_DAY, startTime);
						msg="future"+curCal.before(c2);
						// Outside the schedule hours: if today's start hour is still ahead, the
						// alarm is set for it today; otherwise for tomorrow.
						if(curCal.before(c2))
						{    
							scheduleCalendarSync();
						}
						else
							scheduleNextDay(startTime);

					}
				} else {
					scheduleNextDay(startTime);
				}
			}
			// Push only: the DirectPush row alone decides, and periodic sync stays off.
			if(periodicSyncEnabled == 0 && directPushEnabled == 1) {
				//	directPush Only case
				syncPending = false;
				PingService.directPush = 0;
				PingHandler.pingDone = false;
				directPushSetting = new PolicySettings();
				directPushSetting = getDirectPushSetting();
				nextAlarm = Calendar.getInstance();
				nowCalendar = Calendar.getInstance();
				int st = directPushSetting.getFrequencyType();
				int et = directPushSetting.getFrequencyValue();
				Vector hours = new Vector();
				if(st != -1) {
					hours = timeParser
					.hourRange(directPushSetting.getFrequencyType(),
							directPushSetting.getFrequencyValue());
					directPushDays = timeParser
					.dayNamesFromMask(directPushSetting.getComplexity());
				}
				today = new Date();
				dayOfWeek = today.getDay();
				hourOfDay = today.getHours();
				dayName = dayNames[today.getDay()];
				msg = "hours" + hours;
				msg = "dpDays" + directPushDays;
				msg = "ddday...." + dayName;
				msg = "dayTime" + hourOfDay;
				if (directPushDays.size() > 0 && directPushDays.contains(dayName) && st != -1) {
					boolean validPeriod = false;
					// An hour counts when it is in the push hours and either equals the start hour
					// or differs from the end hour. Both enabling paths also require a configured
					// end hour.
					if (hours.contains(hourOfDay) && hourOfDay==st) {
						validPeriod = true;
					} else if (hours.contains(hourOfDay)
							&& hourOfDay != et) {
						validPeriod = true;
					}
					msg = "valid!!.." + validPeriod;
					if (hours.contains(hourOfDay) && validPeriod && et!=-1) {
						try {
							PingService.directPush = 1;
							PingHandler.pingDone = true;
							syncPending=false;
							Calendar curCal=Calendar.getInstance();
							Calendar c2 = Calendar.getInstance();
							c2.set(Calendar.HOUR_OF_DAY, et);
							// Before today's end hour the one-minute ping alarm is set; after it,
							// the next alarm is tomorrow's start.
							if(curCal.before(c2)){
								schedulePingAlarm();
							}	
							else{
								scheduleNextDay(st);
							}
						} catch (Exception ex) {
							// scheduling failures are ignored here
						}
					} else {
						// Outside the push hours on a push day, scheduleDirectPushToday picks the
						// alarm for today's start or tomorrow's.
						PingService.directPush = 0;
						PingHandler.pingDone = false;
						syncPending = false;
						if(directPushEnabled == 1 && periodicSyncEnabled == 0 )
							scheduleDirectPushToday();
					}
				} else {
					// Not a push day: the alarm is moved on only when a start hour is configured.
					if (st != -1 ) {
						PingService.directPush = 0;
						PingHandler.pingDone = false;
						syncPending = false;
						if(directPushEnabled == 1 && periodicSyncEnabled == 0 )
							scheduleDirectPushToday();
					}
				}
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			db.close();
		}
	}

	private void scheduleNextDay(int time){
		// Tomorrow at the given hour with minute 0 and the current seconds. add() carries into
		// month and year, unlike roll(). For any hour from 0 to 23 the result is after now, so the
		// past-time check only matters for values outside that range.
		nextAlarm = Calendar.getInstance();
		nextAlarm.add(Calendar.DAY_OF_MONTH , 1);
		nextAlarm.set(Calendar.HOUR_OF_DAY, time);
		nextAlarm.set(Calendar.MINUTE, 0);
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		String msg="syncalarmTOnextday:"+nextAlarm;
		long alarmAtTime=nextAlarm.getTimeInMillis();
		nextAlarm = Calendar.getInstance();
		boolean bool=(alarmAtTime>=nextAlarm.getTimeInMillis());
		msg="set time :"+bool;
		if(alarmAtTime>=nextAlarm.getTimeInMillis()){
			am.set(AlarmManager.RTC_WAKEUP, alarmAtTime, pendingIntent);
		}
	}
	/**
	 * Stops direct push and sets the alarm for the given hour of the next day.
	 */
	private void resetDirectPushForNextDay(int time){
		// Push and pending flags are cleared before the alarm is moved to the next day.
		PingService.directPush = 0;
		PingHandler.pingDone = false;
		syncPending = false;
		nextAlarm = Calendar.getInstance();
		// The minute is not reset, so the alarm keeps the current minute of the hour.
		nextAlarm.add(Calendar.DAY_OF_MONTH,1);
		nextAlarm.set(Calendar.HOUR_OF_DAY, time);
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		long alarmAtTime=nextAlarm.getTimeInMillis();
		nextAlarm = Calendar.getInstance();
		boolean bool=(alarmAtTime>=nextAlarm.getTimeInMillis());
		String msg="set time :"+bool;
		if(alarmAtTime>=nextAlarm.getTimeInMillis()){
			am.set(AlarmManager.RTC_WAKEUP, alarmAtTime, pendingIntent);
		}
		msg="Setdptonextday.."+nextAlarm+"dp ::"
		+PingHandler.pingDone;
	}
	/**
	 * Last DirectPush row looked up, shared by the scheduling methods.
	 */
	PolicySettings directPushSetting;
	/**
	 * Returns the first DirectPush row itself, not a copy, or a new PolicySettings when there is
	 * none. As a side effect it records the row count and that row's start and end hours in
	 * fields.
	 */
	private PolicySettings getDirectPushSetting() {
		PolicySettings settings = new PolicySettings();
		if (syncSettings != null) {
			int l = syncSettings.length;
			this.syncSettingCount = l;
			for (int k = 0; k < l; k++) {
				if (syncSettings[k].getName().equals("DirectPush")) {
					new PolicySettings();
					this.directPushStartHour = syncSettings[k].getFrequencyType();
					this.directPushEndHour = syncSettings[k].getFrequencyValue();
					return syncSettings[k];
				} 
			}
		}
		return settings;
	}

	/**
	 * Fires the CALL_PING action 60 seconds after nextAlarm's current value and then advances
	 * nextAlarm by those 60 seconds. There is no past-time check, so the caller's nextAlarm
	 * decides the time.
	 */
	private void schedulePingAlarm(){
		nowCalendar = Calendar.getInstance();
		String msg = "setDBtimetoReceiver:" + nextAlarm;
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		intent.setAction("CALL_PING");
		// The different action makes this a separate PendingIntent from the plain receiver alarm,
		// so both can be pending at once and cancelAlarm leaves this one in place.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		long netxAlarmtime = (nextAlarm.getTimeInMillis())+(60 * 1000);
		am.set(AlarmManager.RTC_WAKEUP, netxAlarmtime,pendingIntent);
		nextAlarm.setTimeInMillis(netxAlarmtime);
		msg = "After the DP is set: " + nextAlarm.getTime().toString();
	}

	/**
	 * Builds one PolicySettings per row of DB_EAS_PERIODIC_SYNC. An empty table gives a
	 * zero-length array, which makes every lookup fall back to a new PolicySettings. If the query
	 * throws before the array is created, null is returned.
	 */
	private static PolicySettings[] loadSyncSettings() {
		PolicySettings[] settings = null;
		AccountSettingsDb db = new AccountSettingsDb(appContext);
		try {
			Cursor data = db.queryAccountRows("DB_EAS_PERIODIC_SYNC");
			settings = new PolicySettings[data.getCount()];
			if (data.moveToFirst()) {
				int i = 0;
				do {
					settings[i] = new PolicySettings();
					settings[i].maxAttachment = data.getInt(data
							.getColumnIndexOrThrow("KEY"));
					settings[i].setName(data.getString(data
							.getColumnIndexOrThrow("SYNC_TYPE")));
					settings[i].setFrequencyType(data.getInt(data
							.getColumnIndexOrThrow("START_TIME")));
					settings[i].setFrequencyValue(data.getInt(data
							.getColumnIndexOrThrow("END_TIME")));
					settings[i].setComplexity(data.getInt(data
							.getColumnIndexOrThrow("SYNC_DAYS")));
					settings[i].setMinPassLength(data.getInt(data
							.getColumnIndexOrThrow("FREQUENCY")));
					settings[i].inactiveTime = data.getInt(data
							.getColumnIndexOrThrow("ISACTIVE"));
					settings[i].signature=data.getString(data
							.getColumnIndexOrThrow("DAY_SELECTION"));
					i++;

				} while (data.moveToNext());
			}
			data.close();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
		return settings;
	}

	/**
	 * Returns the first ScheduleSync row itself, or a new PolicySettings when none is loaded.
	 */
	private PolicySettings getScheduleSyncSetting() {
		PolicySettings settings = new PolicySettings();
		if (syncSettings != null) {
			int l = syncSettings.length;
			this.syncSettingCount = l;
			for (int k = 0; k < l; k++) {
				if (syncSettings[k].getName().equals("ScheduleSync")) {
				 
					return syncSettings[k];
				} 
			}
		}
		return settings;
	}

	/**
	 * Sets the receiver alarm for today at the schedule start hour with minute 0. If that time has
	 * passed, no alarm is set.
	 */
	private void scheduleCalendarSync(){
		scheduleSyncSetting = new PolicySettings();
		scheduleSyncSetting = getScheduleSyncSetting();
		int startTime = scheduleSyncSetting.getFrequencyType();
		nextAlarm = Calendar.getInstance();
		nextAlarm.set(Calendar.HOUR_OF_DAY, startTime);
		nextAlarm.set(Calendar.MINUTE, 0);
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		String msg="calendar schedule:"+nextAlarm;
		long alarmAtTime=nextAlarm.getTimeInMillis();
		nextAlarm = Calendar.getInstance();
		boolean bool=(alarmAtTime>=nextAlarm.getTimeInMillis());
		msg="set time :"+bool;
		if(alarmAtTime>=nextAlarm.getTimeInMillis()){
			am.set(AlarmManager.RTC_WAKEUP, alarmAtTime, pendingIntent);
		}
	}

	/**
	 * Marks a scheduled sync as pending when the receiver alarm is active and no manual sync runs.
	 */
	private void flagReceiverSync(){
		today = new Date();
		today.getMinutes();
		String msg="EASSync.Manualsyncruning...."+EASSync.syncInProgress;
		msg="receiverSyncSchedule"+SyncSchedules.hasAlarm;
			// Apart from a password change in AccountSettings, this is the only place that sets
			// syncPending to true. It requires an active receiver alarm and no manual sync, and
			// every sync method checks this flag before enqueuing a command.
			if(SyncSchedules.hasAlarm&&!EASSync.syncInProgress){
				syncPending = true;
			}
	}
	/**
	 * Same load-and-enqueue as runSync, but without the frequency check. IGNORE_SSL, PIN and
	 * CONFIRM_PIN are not read, so the account keeps whatever values the last runSync loaded for
	 * them.
	 */
	private void syncAccountNow(){
		TaskLabels labels = new TaskLabels();
		labels.setFourth("Inbox");
		PingHandler.getInstance().syncQueue = new ArrayList();
		AccountSettingsDb db = new AccountSettingsDb(appContext);
		SyncKeyDao keyDao = new SyncKeyDao(appContext);
		// Starts empty so that the substring checks below have a value if loading stops early.
		String collection="";
		try {
			Cursor c = db.queryAccountRows("DB_EAS_ACCOUNT");
			c.moveToFirst();
			account.setServerName(c.getString(c
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(c.getInt(c
					.getColumnIndexOrThrow("SSL")));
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
			account.setEmail(c.getString(c
					.getColumnIndexOrThrow("EMAIL")));
			account.setAccountType(((short)(c.getShort(c
					.getColumnIndexOrThrow("ACCOUNT_TYPE")))));
			//*****For company Contact is available or not**********
			try{
				account.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE")));
				}
				catch(IllegalArgumentException ex){
					//To support older version this exception handling is used
				}
			c.close();
			Cursor cursor = db.queryAccount(
							"DB_EAS_SETTINGS");
			cursor.moveToFirst();
			collection = cursor.getString(cursor
					.getColumnIndexOrThrow("COLLECTION"));
			cursor.close();
			// Nothing is enqueued unless flagReceiverSync or another path has set syncPending.
			// retryCount is still reset afterwards.
			if(syncPending){
				EASSync.syncInProgress = true;
				EASSync.syncCancelled = false;
				if(!syncPending)
					return;
				EASSync.syncInProgress = true;
				EASSync.syncCancelled = false;
				if(collection.contains("EMAIL")){
					try{
						SyncCommand cmd = new SyncCommand();
						cmd.account = account;
						cmd.replyHandler = handler;
						cmd.context = appContext;
						cmd.application = application;
						cmd.type= 151;
						cmd.folderId = "Inbox";
						cmd.collectionId = labels.getFirst();
						cmd.resultHandler  = null;
						CommandWorker worker = CommandWorker.getInstance();
						worker.enqueue(cmd);
					}catch(Exception e){
						// An enqueue failure goes to handleSyncError with "Inbox". Depending on
						// the message, that can record the key error, provision again, retry, or
						// rebuild the schedule.
						handleSyncError(keyDao, "Inbox", e.getMessage());
					}
				}
				else if(collection.contains("CONTACT")){
					syncContacts();
				}
				else if(collection.contains("CALENDAR")){
					syncCalendar();
				}
				else if(collection.contains("TASKS")){
					syncTasks();
				}
			}
			retryCount = 0;
		} catch (Exception e) {
			// Unlike runSync, exhausting three network retries rebuilds the schedule instead of
			// clearing hasAlarm, and provisioning is followed by syncAccountNow again.
			if (e.getMessage().equals("Device Provisioning required") ||e.getMessage().equals("Invalid request")) {// for policy error
				account.setPolicyKey("");
				performSync(account, -1);
			} else if (e.getMessage().equals("Network not available, Try again later")) {
				if (retryCount < 3){
					retryCount++;
					syncAccountNow();
					}
				else{
					rebuildSchedule();
					}
			} else { // for sync error
				rebuildSchedule();
			}
		}finally{
			db.close();
			keyDao.close();
		}
	}

	private void performSync(AccountSettings account, int freq) {
		try {
			// The controller instance is created before the static processBatch call.
			EASController.getInstance(application);
			EASController.processBatch(account, null);
		} catch (EasException e) {
			// An EasException clears syncInProgress and syncPending. The follow-up sync below then
			// loads the account but enqueues nothing, because every enqueue checks syncPending.
			// Other exception types reach the caller.
			EASSync.syncInProgress = false;
			SyncScheduler.syncPending = false;
		}
		// A wipe pending after provisioning is used once, as in PingService: the follow-up sync is
		// skipped and the flag is reset. A freq of -1 selects syncAccountNow instead of runSync.
		if (!PolicyManager.deviceWipePending) {
			if (freq != -1) {
				runSync(freq);
			} else {
				syncAccountNow();
			}
		} else {
			PolicyManager.deviceWipePending = false;
		}
	}

	/**
	 * Decides today's push state from the DirectPush row. Inside the window it turns push on and
	 * sets the alarm for today's end hour. Before the window it sets the alarm for today's start
	 * hour. Otherwise it sets tomorrow's start.
	 */
	private void scheduleDirectPushToday(){
		String msg;
		directPushSetting = new PolicySettings();
		syncPending = false;
		directPushSetting = getDirectPushSetting();
		nextAlarm = Calendar.getInstance();
		nowCalendar = Calendar.getInstance();
		int st = directPushSetting.getFrequencyType();
		int et = directPushSetting.getFrequencyValue();
		Vector hours = new Vector();
		if(st != -1) {
			hours = timeParser
			.hourRange(directPushSetting.getFrequencyType(),
					directPushSetting.getFrequencyValue());
			directPushDays = timeParser
			.dayNamesFromMask(directPushSetting.getComplexity());
		}
		today = new Date();
		dayOfWeek = today.getDay();
		hourOfDay = today.getHours();
		String dayName = dayNames[today.getDay()];

		if (directPushDays.size() > 0 && directPushDays.contains(dayName) && st != -1) {

			// Inside the push hours and not at the end hour.
			if (hours.contains(hourOfDay) && hourOfDay!=et) {
				try {
					PingService.directPush = 1;
					PingHandler.pingDone = true;
					if(st!=et){
						Intent intent = new Intent(appContext, Schedulereceiver.class);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
						AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
						// The alarm is now with only the hour replaced, so the minute is kept.
						// Example: at 10:25 with a 7-to-19 window the alarm is 19:25 today. It is
						// set without a past-time check.
						nextAlarm.set(Calendar.HOUR_OF_DAY, et);
						am.set(AlarmManager.RTC_WAKEUP, nextAlarm.getTimeInMillis(), pendingIntent);
					}
					else{
						// When the start and end hours are equal, the alarm goes to tomorrow at
						// the start hour, keeping the current minute.
						nextAlarm = Calendar.getInstance();
						nextAlarm.add(Calendar.DAY_OF_MONTH,1);
						nextAlarm.set(Calendar.HOUR_OF_DAY, st);
						Intent intent = new Intent(appContext, Schedulereceiver.class);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
						AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
						long alarmAtTime=nextAlarm.getTimeInMillis();
						nextAlarm = Calendar.getInstance();
						boolean bool=(alarmAtTime>=nextAlarm.getTimeInMillis());
						msg="set time :"+bool;
						if(alarmAtTime>=nextAlarm.getTimeInMillis()){
							am.set(AlarmManager.RTC_WAKEUP, alarmAtTime, pendingIntent);
						}
						msg="Setdptonextday.."+nextAlarm+"dp ::"
						+PingHandler.pingDone;
					}
					msg="dpstart final@@@@..."+nextAlarm; 
				} catch (Exception ex) {
					// scheduling failures are ignored here
				}
			}
			else
				//	case: directpush hours may contain one element or two 
				// its comparison with hour done
			{
				syncPending = false;
				PingService.directPush = 0;
				PingHandler.pingDone = false;
				Calendar c1=Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				// c2 is today at the start hour with the current minute. Example with start 7: at
				// 05:40 the alarm is 07:00 today, and at 20:00 resetDirectPushForNextDay sets
				// tomorrow.
				c2.set(Calendar.HOUR_OF_DAY, st);
				msg="future"+c1.before(c2);
				// This runs before today's start hour. If the start hour has not yet passed, the
				// alarm is set for it, and push starts when it fires.
				if(c1.before(c2) && hourOfDay!=et)
				{
						syncPending=false;
						PingService.directPush = 0;
						PingHandler.pingDone = false;
						
						msg="dpstime :"+st;
						nextAlarm = Calendar.getInstance();
						nextAlarm.set(Calendar.HOUR_OF_DAY, st);
						nextAlarm.set(Calendar.MINUTE, 0);
						Intent intent = new Intent(appContext, Schedulereceiver.class);
						PendingIntent pendingIntent = PendingIntent
						.getBroadcast(appContext, 0, intent, 0);
						AlarmManager am = (AlarmManager) appContext
						.getSystemService(Context.ALARM_SERVICE);
						
						long alarmAtTime=nextAlarm.getTimeInMillis();
						nextAlarm = Calendar.getInstance();
						boolean bool=(alarmAtTime>=nextAlarm.getTimeInMillis());
						msg="set time :"+bool;
						if(alarmAtTime>=nextAlarm.getTimeInMillis()){
							am.set(AlarmManager.RTC_WAKEUP, alarmAtTime, pendingIntent);
						}
						
						msg="setdptoToday.."+nextAlarm+"dp ::"
						+PingHandler.pingDone;
				}
				else
				{
					resetDirectPushForNextDay(st);
					
				}
			}
		} else {
			// Not a push day: the alarm moves to tomorrow's start hour.
			resetDirectPushForNextDay(st);
		}
	}
	
	
	/**
	 * Enqueues a contacts sync command only while syncPending is set, then clears syncInProgress.
	 * A key mismatch is recorded against "Contacts"; any other failure is rethrown as EasException
	 * to the caller.
	 */
	final void syncContacts() throws EasException {
        
        SyncKeyDao keyDao = new SyncKeyDao(application);

        EmailDao emailDao = new EmailDao(application);
        try{

            String[] status = new String[1];
            String[] error = new String[1];

            EASSync.syncInProgress = true;
            EASSync.syncCancelled = false;
            try{
                if(syncPending){
                	SyncCommand cmd = new SyncCommand();
                	cmd.account = account;
                	cmd.replyHandler = handler;
                	cmd.context = application.getApplicationContext();
                	cmd.application = application;
                    cmd.type= 154;
                    CommandWorker worker= CommandWorker.getInstance();
                    worker.enqueue(cmd);
                }
            }catch(Exception e){
            	if(e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
            			status[0]="ERROR";
            			error[0]=e.getMessage();
            			keyDao.updateSyncKey("Contacts", status, error);
            		}else
            			throw new EasException(e.getMessage());
            	}
            EASSync.syncInProgress = false;
       }finally{
            keyDao.close();
            emailDao.close();
        }
    }
	
	/**
	 * Like syncContacts for "Calendar", except that it does not set syncInProgress before
	 * enqueueing; it only clears it afterwards.
	 */
	final void syncCalendar() throws EasException {
        
        SyncKeyDao keyDao = new SyncKeyDao(application);

        EmailDao emailDao = new EmailDao(application);
        try{
            String[] status = new String[1];
            String[] error = new String[1];
        try{
                if(syncPending){
                	SyncCommand cmd = new SyncCommand();
                	cmd.account = account;
                	cmd.replyHandler = handler;
                	cmd.context = application.getApplicationContext();
                	cmd.application = application;
                    cmd.type= 156;
                    CommandWorker worker= CommandWorker.getInstance();
                    worker.enqueue(cmd);
                }
            }catch(Exception e){
            	if(e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
            			status[0]="ERROR";
            			error[0]=e.getMessage();
            			keyDao.updateSyncKey("Calendar", status, error);
            		}else
            			throw new EasException(e.getMessage());
            	}
            EASSync.syncInProgress = false;
        }finally{
            keyDao.close();
            emailDao.close();
        }
    }
	
	/**
	 * Like the other collection syncs for "Tasks". It neither sets nor clears syncInProgress, so
	 * the value runSync or syncAccountNow set stays in place.
	 */
	final void syncTasks() throws EasException {
        
        SyncKeyDao keyDao = new SyncKeyDao(application);

        EmailDao emailDao = new EmailDao(application);
        try{
            String[] status = new String[1];
            String[] error = new String[1];
        try{
                if(syncPending){
                	SyncCommand cmd = new SyncCommand();
                	cmd.account = account;
                	cmd.replyHandler = handler;
                	cmd.context = application.getApplicationContext();
                	cmd.application = application;
                    cmd.type= 158;
                    CommandWorker worker= CommandWorker.getInstance();
                    worker.enqueue(cmd);
                }
            }catch(Exception e){
            	if(e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")){
            			status[0]="ERROR";
            			error[0]=e.getMessage();
            			keyDao.updateSyncKey("Tasks", status, error);
            		}else
            			throw new EasException(e.getMessage());
            	}
        }finally{
            keyDao.close();
            emailDao.close();
        }
    }

	/**
	 * Used only for the default pair of a 7-to-19 push window and a 19-to-7 schedule window. Push
	 * is tried first, then the scheduled-sync window.
	 */
	private void runDirectPushLoop() {
		PolicySettings syncSetting;
		String dayName,msg;
		do{
			syncPending = false;
			PingService.directPush = 0;
			PingHandler.pingDone = false;
			directPushSetting = new PolicySettings();
			directPushSetting = getDirectPushSetting();
			nextAlarm = Calendar.getInstance();
			nowCalendar = Calendar.getInstance();
			int st = directPushSetting.getFrequencyType();
			int et = directPushSetting.getFrequencyValue();
			Vector dpHours = new Vector();
			if(st != -1) {
				dpHours = timeParser
				.hourRange(directPushSetting.getFrequencyType(),
						directPushSetting.getFrequencyValue());
				directPushDays = timeParser
				.dayNamesFromMask(directPushSetting.getComplexity());
			}
			today = new Date();
			dayOfWeek = today.getDay();
			hourOfDay = today.getHours();
			dayName = dayNames[today.getDay()];
			msg = "hours" + dpHours;
			msg = "dpDays" + directPushDays;
			msg = "ddday...." + dayName;
			msg = "dayTime" + hourOfDay;
			// Inside the push hours before the end hour: on a push day the one-minute ping alarm
			// is set. If today is not a push day but periodic sync is on, the alarm is set for
			// today's schedule start.
			if (dpHours.contains(hourOfDay) && hourOfDay < et) {
				if (directPushDays.size() > 0 && directPushDays.contains(dayName) && st != -1) {
					try {
						PingService.directPush = 1;
						PingHandler.pingDone = true;
						syncPending=false;
						schedulePingAlarm();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (periodicSyncEnabled == 1) { // checking the only sh selected or not 
					PingService.directPush = 0;
					PingHandler.pingDone = false;
						scheduleCalendarSync();
				}
				break;
			}
			// outside the direct push window: fall back to the scheduled sync window
			syncSetting = new PolicySettings();
			syncSetting = getScheduleSyncSetting();
			PingService.directPush = 0;
			PingHandler.pingDone = false;
			today = new Date();
			dayOfWeek = today.getDay();
			hourOfDay = today.getHours();
			int min = today.getMinutes();
			int startTime = syncSetting.getFrequencyType();
			int endTime = syncSetting.getFrequencyValue();
			Vector hours = new Vector();
			if(startTime != -1) {
				hours = timeParser
				.hourRange(syncSetting.getFrequencyType(),
						syncSetting.getFrequencyValue());
				scheduleSyncDays = timeParser
				.dayNamesFromMask(syncSetting.getComplexity());
			}
			dayName = dayNames[today.getDay()];
			msg = "sh curmin" + min;
			msg = "sh dayTime" + hourOfDay;
			msg = "sh hours" + hours;
			msg = "sh shDays" + scheduleSyncDays;
			msg = "sh ddday...." + dayName;
			// Not a schedule day, or outside the schedule hours, or at the end hour: the loop ends
			// without setting or cancelling any alarm.
			if (scheduleSyncDays.size() <= 0 || !scheduleSyncDays.contains(dayName) || startTime == -1
					|| !hours.contains(hourOfDay) || hourOfDay == endTime) {
				break;
			}
			// From here the steps match the periodic-only path: mark the sync pending, set the
			// next slot, and sync now unless customClicked is set.
			flagReceiverSync();
			PingService.directPush = 0;
			PingHandler.pingDone = false;
			int frequency = syncSetting.getMinPassLength();
			msg = "DBFreq@@@@@@@@@@@@.." + frequency;
			if (frequency == 15 || frequency == 30) {
				scheduledTime = computeAlignedTime(frequency, min);
			} else if(frequency == 60 || frequency == 120
					|| frequency == 240) {
				scheduledTime = computeHourlyTime(frequency);
			}
			if(hourOfDay!=endTime){
				msg = "calendar................................." + min;
				setAlarmAt(scheduledTime);
				if(!PingHandler.pingDone&&!customClicked)
				runSync(frequency);
				break;
			}
			cancelAlarm();
			syncPending = false;
			} while(directPushEnabled==1);
	}
}
