/*
 * Keeps calendar reminders in the database and drives one wake-up alarm and one status-bar
 * notification from them. scheduleEvent expands an event's occurrences over a stored date range
 * and applies the rows of the exception table. It passes each occurrence that has a reminder to
 * saveReminder, which stores it only when the alert time is still ahead and then calls
 * scheduleNextAlarm to arm one RTC_WAKEUP broadcast for the first row queryRemindersSorted
 * returns. dispatchNextReminder notifies that first row, then other rows at the same time, and
 * arms the alarm again. Per-reminder values pass between methods through instance fields such as
 * alarmTime, title and cursor, and every public instance method except refreshReminderRange is
 * synchronized on the single shared instance, which getInstance must create first.
 */
package com.galmeren.eas.calendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.ReminderAlertReceiver;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.calendar.CalendarReminderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedules and dispatches calendar event reminders.
 */
public final class AccountCache {

    /**
     * getInstance sets this only when it creates the instance; every database helper, alarm and
     * notification here is built from it, so it must be non-null before any other member is used.
     */
    static Context appContext = null;
    /**
     * Holds different values in turn: in saveReminder it is the event start minus the reminder
     * minutes, in scheduleNextAlarm and dispatchNextReminder it is read from REM_MINS and then
     * converted, and showDueReminders queries by whatever value it holds.
     */
    long alarmTime;
    String startTime;
    String endTime;
    String title;
    String serverId;
    String vibrateFlag;
    /**
     * Stays -1 until saveReminder reads ACCOUNT_TYPE from the account table; showNotification
     * sends whatever value it holds to the reminder view.
     */
    private short accountType = -1;
    long alertMillis;
    EventRecurrence recurrence = null;
    /**
     * Occurrences of the event being scheduled; scheduleEvent replaces it with the merged and
     * trimmed array when it has exceptions to apply.
     */
    CalendarEvent[] events = null;
    int eventCount = 0;
    String rangeStart;
    String rangeEnd;
    static AccountCache instance = null;
    /**
     * Assigned by the query methods here and also by ReminderRangeTask, which keeps its own loop
     * query in it.
     */
    Cursor cursor;
    String toneUri;
    CalendarEvent currentEvent = null;

    /**
     * Creates the instance on the first call only; the context passed then is the one kept in
     * appContext, and the arguments of later calls are ignored.
     */
    public static AccountCache getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new AccountCache();
        }
        return instance;
    }

    // load exceptions
    ArrayList exceptionList = null;
    /**
     * Null when the exception table has no rows or loading failed; scheduleEvent counts null as
     * zero exceptions.
     */
    CalendarEvent[] exceptions = null;
    CalendarEvent currentException = null;

    /**
     * Reads every row of the exception table, whatever event it belongs to; scheduleEvent matches
     * the rows to occurrences by server id. The argument is used only for the time zone helper,
     * while the database is opened with appContext.
     */
    private void loadExceptions(Context context) {
        String tempValue = null;
        CalendarDb db = new CalendarDb(appContext);

        try {
            tempValue = null;
            exceptions = null;
            exceptionList = new ArrayList();
            cursor = db.queryCalendarRows("DB_EAS_CALENDAR_EXCEPTION");
            if (cursor.moveToFirst()) {
                do {
                    //Create the event container
                    currentException = new CalendarEvent();
                    //Fill the event container
                    currentException.setUserId(cursor.getString(
                            cursor.getColumnIndexOrThrow("UID")));
                    currentException.setServerId(cursor.getString(
                            cursor.getColumnIndexOrThrow("SERVERID")));
                    // The value "1" marks a deleted occurrence in scheduleEvent; any other value
                    // is handled there as an update.
                    currentException.setExcepDeleted(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_DELETED")));
                    //Get the start time of the deleted occurrence
                    tempValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DEL_SD"));
                    // Null, empty and the literal text "null" all leave the setter uncalled.
                    // Otherwise the local date time is parsed to millis and formatted back with
                    // formatWithZone(..., false), the same call scheduleEvent uses for the event
                    // start, so the two can be compared as strings.
                    if (tempValue != null && !tempValue.equals("") && !tempValue.equals("null")) {
                        currentException.setExcepDelStart(EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(tempValue), false));
                    }
                    tempValue = null;
                    currentException.setExcepDtstamp(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_DTSTAMP")));
                    //Get the exception start time
                    tempValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_STIME"));
                    // Same filtering and formatting as the deleted-start column; this is the
                    // replacement start of an updated occurrence.
                    if (tempValue != null && !tempValue.equals("") && !tempValue.equals("null")) {
                        currentException.setExcepStartTime(EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(tempValue), false));
                    }
                    tempValue = null;
                    currentException.setExcepSubject(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_SUB")));
                    currentException.setExcepLocation(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_LOC")));
                    //Get the exception end time
                    tempValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_ETIME"));
                    // Replacement end time, filtered and formatted the same way.
                    if (tempValue != null && !tempValue.equals("") && !tempValue.equals("null")) {
                        currentException.setExcepEndTime(EasTimeZoneHelper.getInstance(context).formatWithZone(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(tempValue), false));
                    }
                    currentException.setExcepBody(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_BODY")));
                    currentException.setExcepAllDay(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_ALLDAY")));
                    currentException.setExcepBusy(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_BUSY")));
                    currentException.setExcepReminder(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_REMINDER")));
                    currentException.setExcepSensitivity(cursor.getString(
                            cursor.getColumnIndexOrThrow("EXCEP_SENSITIVITY")));

                    exceptionList.add(currentException);

                } while (cursor.moveToNext());
            }
            cursor.close();

            // The array is built only after all rows are read, so a failure part way through
            // leaves exceptions null rather than partly filled.
            if (exceptionList.size() > 0) {
                exceptions = new CalendarEvent[exceptionList.size()];
                exceptionList.toArray(exceptions);
            }

            exceptionList = null;
            currentException = null;

        } catch (Exception e) {
            // Errors are only logged; scheduleEvent then goes on without exceptions.
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Cancels the armed broadcast and arms it again from the database; removeReminder calls it so
     * that an alarm for a deleted reminder gives way to the next one in the table.
     */
    private synchronized void resetAlarm() {
        Intent i = new Intent(appContext, ReminderAlertReceiver.class);
        // The action is the one scheduleNextAlarm sets, so the cancel matches the armed alarm.
        i.setAction("CAL_REM");
        // Request code 0 and flags 0 match scheduleNextAlarm, which lets cancel find the same
        // PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, i, 0);

        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means that when no reminder row is left, scheduleNextAlarm arms nothing
        // and no alarm stays set.
        am.cancel(pi);

        scheduleNextAlarm();
    }

    /**
     * Posts one notification for each row queryRemindersByTime returns for the current alarmTime.
     * Every notification uses id 0, so a later one replaces the earlier one in the status bar.
     */
    private synchronized void showDueReminders() {
        CalendarDb db = new CalendarDb(appContext);
        try {
            cursor = db.queryRemindersByTime(alarmTime);
            if (cursor.moveToFirst()) {
                do {
                    title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"));
                    startTime = cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME"));
                    serverId = cursor.getString(cursor.getColumnIndexOrThrow("SERVERID"));
                    // The row's REM_MINS value replaces alarmTime, and showNotification then
                    // passes it to updateReminder for this row.
                    alarmTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
                    toneUri = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TONE"));
                    vibrateFlag = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_VIB"));

                    showNotification();

                    // Cleared after each row; showNotification reads these fields, so each row
                    // must set them again.
                    title = null;
                    startTime = null;
                    serverId = null;
                    toneUri = null;
                    vibrateFlag = null;

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Works only on fields the caller has set: serverId and alarmTime pick the row to update,
     * while startTime, toneUri and vibrateFlag shape the alert. updateReminder runs before the
     * settings check, so the row is updated even when reminders are turned off.
     */
    private synchronized void showNotification() {
        CalendarDb db = new CalendarDb(appContext);
        try {
            db.updateReminder(serverId, alarmTime);
            Cursor cursor = db.queryCalendarRows("DB_EAS_SETTINGS");
            // This fixed text replaces the event title as the notification heading; startTime
            // becomes the content text.
            title = "RemoSync Calendar Reminder";
            // The alert is posted only when the first settings row has REMINDERS equal to 1; an
            // empty table or any other value skips it.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("REMINDERS")) == 1) {
                //Format the event start time to local date time before it is added to the alert
                startTime = EasTimeZoneHelper.getInstance(appContext).formatShortDateTime(startTime);
                //Get a handle to the Android notification manager.
                NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                //Instantiate the notification
                Notification notification = new Notification(R.drawable.bell, "Event Reminder",
                        System.currentTimeMillis());
                //Define the intent to perform if the alert is clicked
                Intent i = new Intent(appContext, CalendarReminderView.class);
                // The extra key is spelled as shown, so the receiving view must read the same key.
                i.putExtra("ACCOUN_TYPE", accountType);
                //Package the intent to be sent after a clicked notification
                PendingIntent pi = PendingIntent.getActivity(appContext, 0, i, 0);
                // For the tone, DEFAULT adds both system sound and vibration, an empty value
                // leaves the alert silent, and any other value is parsed as a sound URI. A null
                // tone or vibrate value raises an exception that the catch below logs, and then
                // nothing is posted.
                notification.setLatestEventInfo(appContext, title, startTime, pi);
                //Set sound and vibrate if indicated
                if (toneUri.equals("DEFAULT")) {
                    //Set the default tone and vibration
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                } else if (!toneUri.equals("")) {
                    //Set the tone to the user specified tone
                    notification.sound = Uri.parse(toneUri);
                }
                //Trigger vibration if indicated
                if (vibrateFlag.equals("Yes")) {
                    // The pattern alternates off and on times in milliseconds: no delay, vibrate
                    // 100, pause 200, vibrate 300. Only the exact text "Yes" turns it on.
                    notification.vibrate = new long[]{0, 100, 200, 300};
                }
                //Dismiss the notification when it is clicked
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                //Dispatch the notification
                nm.notify(0, notification);
            }
            cursor.close();  
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Builds a two-week window from today's date stamp: rangeStart is today and rangeEnd is 14
     * days later. Both are kept in the fields for scheduleEvent, and their date parts are stored
     * as the reminder range row.
     */
    private synchronized void saveReminderRange() {
        CalendarDb db = new CalendarDb(appContext);
        try {
            //The range is built from the current date (now() by default)
            SyncSchedules.buildDateStamp();

            this.rangeStart = SyncSchedules.dateStamp; //Today - local date format yyyyMMdd

            // Example: with rangeStart as day D, rangeEnd is day D plus 14, and scheduleEvent
            // later expands occurrences between midnight of those two dates.
            this.rangeEnd = CalendarCache.addDays(this.rangeStart, 14);

            String startEntry = "reminder_start::" + rangeStart;
            String endEntry = "reminder_end::" + rangeEnd;

            //Format the range dates to yyyyMMddT000000Z for vCal compatibility
            String reminderStart = EasTimeZoneHelper.getInstance(appContext).formatWithZone(EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(rangeStart), true);
            String reminderEnd = EasTimeZoneHelper.getInstance(appContext).formatWithZone(EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(rangeEnd), true);
            // formatWithZone(..., true) yields yyyyMMddT000000Z as the comment above says, so the
            // first 8 characters are the yyyyMMdd date part.
            db.saveReminderRange(reminderStart.substring(0, 8),
                    reminderEnd.substring(0, 8));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Schedules the alarm for the next pending reminder
     */
    public final synchronized void scheduleNextAlarm() {
        // Arms one RTC_WAKEUP broadcast for the first row queryRemindersSorted returns; setting
        // the same PendingIntent replaces any alarm armed before. With no rows nothing is set, and
        // an earlier alarm stays armed.
        CalendarDb db = new CalendarDb(appContext);
        try {
            cursor = db.queryRemindersSorted("REM_STATUS", "");
            if (cursor.moveToFirst()) {
                alarmTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
                // The stored value is formatted with formatWithZone(..., false) and parsed back as
                // a local date time, the same round trip saveReminder applies when it checks
                // whether a reminder is still due.
                alarmTime = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(EasTimeZoneHelper.getInstance(appContext).formatWithZone(alarmTime, false));

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(alarmTime);

                Intent i = new Intent(appContext, ReminderAlertReceiver.class);
                i.setAction("CAL_REM");
                PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, i, 0);

                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Expands the event's occurrences within the reminder range, merges the
     * exceptions and saves the reminders of the occurrences
     */
    public final synchronized void scheduleEvent(CalendarEvent event) {
        // Runs on the stored range when one exists and creates the range on the first call
        // otherwise, for example right after ReminderRangeTask has cleared the range table.
        CalendarDb db = new CalendarDb(appContext);

        try {

            //If this is the first reminder to be set we may need to generate the reminder range
            cursor = db.queryCalendarRows("DB_EAS_CALENDAR_REMINDER_RANGE");
            // A stored range row is reused, and each bound is reformatted so that only its date
            // part is kept.
            if (cursor.moveToFirst()) {
                this.rangeStart = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_START"));
                //Keep only the date part of this value
                this.rangeStart = EasTimeZoneHelper.getInstance(appContext).formatWithZone(EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(this.rangeStart), false);
                // Keeps the yyyyMMdd part so that T000000Z can be appended below.
                this.rangeStart = this.rangeStart.substring(0, 8);

                this.rangeEnd = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_END"));
                //Keep only the date part of this value
                this.rangeEnd = EasTimeZoneHelper.getInstance(appContext).formatWithZone(EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(this.rangeEnd), false);
                this.rangeEnd = this.rangeEnd.substring(0, 8);

            } else {
                // With no range yet, saveReminderRange sets rangeStart and rangeEnd directly in
                // the fields.
                saveReminderRange();
            }
            cursor.close();

            events = null;

            //Create the recurrence expander
            recurrence = new EventRecurrence(appContext);

            //Format the appointment start time to store and merge
            event.setStartTime(EasTimeZoneHelper.getInstance(appContext).formatWithZone(event.getStartMillis(), false));
            // Start and end are rewritten with the same formatWithZone(..., false) call that
            // loadExceptions uses for exception times, which the string comparisons in the merge
            // rely on.
            event.setEndTime(EasTimeZoneHelper.getInstance(appContext).formatWithZone(event.getEndMillis(), false));

            //Expand the occurrences within the reminder range
            events = recurrence.getOccurrences(event, (this.rangeStart + "T000000Z"), (this.rangeEnd + "T000000Z"));

            String countMessage = "eventbean2: " + events.length;

            //Reset gc references
            recurrence = null;

            // Reloads the whole exception table on every call; the server id check below picks
            // this event's rows.
            loadExceptions(appContext);

            //Merge exceptions to this recurrence set
            //Get a rough estimate of the number of final size of the
            //merged arrays
            int exceptCount = exceptions != null ? exceptions.length : 0;

            // These locals shadow the fields of the same names; the int named cursor is the write
            // index into events2.
            int eventCount = events != null ? events.length : 0;
            CalendarEvent[] events2 = new CalendarEvent[eventCount];
            int cursor = 0;

            // With no exceptions or no occurrences, the expanded array is used as it is.
            if (exceptCount > 0 && eventCount > 0) {
                //Iterate through each event (e1) > exception set (e2)
                for (int e1 = 0; e1 < eventCount; e1++) {
                    /**
                     * Always add the event then filter by the
                     * exceptions set out of the range of this current
                     * event
                     */
                    events2[cursor] = events[e1];

                    for (int e2 = 0; e2 < exceptCount; e2++) {
                        /**
                         * Does the event have an exception and is this
                         * exception within the range of this event?
                         */
                        if (events2[cursor].getServerId().equals(exceptions[e2].getServerId())) {
                            // A deleted exception drops the occurrence whose start equals its
                            // deleted start. Example with three occurrences and the second
                            // deleted: slot 0 is kept and cursor reaches 1; the second is written
                            // to slot 1, cursor drops to 0 and returns to 1 at the increment; the
                            // third overwrites slot 1, leaving cursor at 2 and two occurrences.
                            if (exceptions[e2].getExcepDeleted().equals("1")) {
                                /**
                                 * Does the exception start matches this
                                 * event being evaluated
                                 */
                                if (events2[cursor].getStartTime().equals(exceptions[e2].getExcepDelStart())) {
                                    /**
                                     * Reset the pointer to the previous index
                                     */
                                    cursor = cursor - 1;
                                    // Stops checking further exceptions once the occurrence is
                                    // dropped.
                                    break;
                                }
                            } /**
                             * Process updates to the current occurrence
                             */
                            else {
                                // An updated occurrence is also found by its original start, held
                                // in the deleted-start column.
                                if (events2[cursor].getStartTime().equals(exceptions[e2].getExcepDelStart())) {
                                    /**
                                     * Swap out the values of the occurrence
                                     */
                                    if (exceptions[e2].getExcepStartTime() != null
                                            && !exceptions[e2].getExcepStartTime().equals("")) {
                                        // Start, end and subject change only when the exception
                                        // gives a non-empty value; location, body, all-day,
                                        // reminder, busy status and sensitivity are copied as they
                                        // are.
                                        events2[cursor].setStartTime(exceptions[e2].getExcepStartTime());
                                    }

                                    if (!exceptions[e2].getExcepSubject().equals("")) {
                                        events2[cursor].setTitle(exceptions[e2].getExcepSubject());
                                    }

                                    events2[cursor].setLocation(
                                            exceptions[e2].getExcepLocation());
                                    if (exceptions[e2].getExcepEndTime() != null
                                            && !exceptions[e2].getExcepEndTime().equals("")) {
                                        events2[cursor].setEndTime(exceptions[e2].getExcepEndTime());
                                    }
                                    events2[cursor].setNotes(exceptions[e2].getExcepBody());
                                    events2[cursor].setAllDay(exceptions[e2].getExcepAllDay());
                                    events2[cursor].setReminder(exceptions[e2].getExcepReminder());
                                    events2[cursor].setBusyStatus(exceptions[e2].getExcepBusy());
                                    events2[cursor].setSensitivity(
                                            exceptions[e2].getExcepSensitivity());
                                }
                            }
                        }
                    }
                    cursor++;
                }

                events = null;
                // Copies only the kept slots, so events ends up with exactly cursor entries.
                events = new CalendarEvent[cursor];
                for (int e = 0; e < cursor; e++) {
                    events[e] = events2[e];
                }
            }

            //Add the event occurrences to the database
            this.eventCount = events.length;
            // Occurrences with an empty reminder are not saved, and each one that is saved is
            // first converted to the device time zone.
            for (int i = 0; i < this.eventCount; i++) {
                //Only occurrences with a reminder are saved
                if (!events[i].getReminder().equals("")) {
                    // format to device time zone
                    events[i].setStartTime(EasTimeZoneHelper.getInstance(appContext).formatFromZoneData(events[i].getStartMillis(), true, events[i].getStartTime()));
                    events[i].setEndTime(EasTimeZoneHelper.getInstance(appContext).formatFromZoneData(events[i].getEndMillis(), true, events[i].getEndTime()));

                    // Passing true skips saveReminder's lookup for an existing reminder row.
                    saveReminder(events[i], true);
                }
            }

        } catch (Exception e) {
            // An error here stops the rest of the occurrences from being saved and is only logged.
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Saves the reminder of the event if it is still due and reschedules the
     * alarm
     */
    public final synchronized void saveReminder(CalendarEvent event, boolean testMainTable) {
        // Loads the account type for notifications, then computes the alert time and stores the
        // reminder only if it is still ahead. It holds the same monitor as scheduleEvent and
        // scheduleNextAlarm, and Java monitors are reentrant, so the nested synchronized calls do
        // not block.
        AccountSettingsDb accountdb = new AccountSettingsDb(appContext);
        try {
            Context context = appContext;
            Cursor cursor = accountdb.queryAccount("DB_EAS_ACCOUNT");
            // With an empty account table getShort throws; the catch logs it, and accountType
            // keeps its earlier value.
            cursor.moveToFirst();
            accountType = cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            accountdb.close();
        }

        CalendarDb db = new CalendarDb(appContext);
        try {
            startTime = event.getStartTime();
            endTime = event.getEndTime();

            alarmTime = event.getStartMillis();
            // The reminder text is whole minutes before the start. Example: "15" gives 15 * 1000 *
            // 60 = 900000 ms. A value that is not a number throws, and nothing is saved.
            alarmTime = alarmTime - (Long.parseLong(event.getReminder()) * 1000 * 60);

            //Wrap the reminder in the appropriate time zone
            alertMillis = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(EasTimeZoneHelper.getInstance(appContext).formatWithZone(alarmTime, false));
            // alertMillis serves only this check: alarmTime is the value stored, and
            // scheduleNextAlarm applies the same conversion when it arms the alarm.
            if (alertMillis > System.currentTimeMillis()) {
                //Persist the reminder
                if (!testMainTable) {
                    //Check if this event already has a reminder
                    cursor = db.queryCalendarRecords("DB_EAS_REMINDER", "SERVERID", event.getServerId());
                    if (!cursor.moveToFirst()) {
                        testMainTable = true;
                    }
                    cursor.close();
                }

                db.saveReminder(event.getServerId(),
                        event.getTitle(),
                        event.getLocation(),
                        startTime,
                        endTime,
                        alarmTime,
                        testMainTable,
                        event.getEventTone(),
                        event.getEventVib());
                //Reset the alarm to match this (or a previously set) time
                scheduleNextAlarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Removes a calendar reminder from the database
     *
     * @param serverId Server Id of the calendar event to delete
     */
    public final synchronized void removeReminder(String serverId) {
        // Deletes the reminder rows with this server id, then resetAlarm cancels the armed alarm
        // and arms the next remaining one.
        CalendarDb db = new CalendarDb(appContext);
        try {
            db.deleteReminder("SERVERID", serverId);
            resetAlarm();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Fires the reminder immediately
     */
    public final synchronized void dispatchNextReminder() {
        // Notifies the first row queryRemindersSorted returns, then any other rows due at the
        // converted alarmTime, and then arms the alarm for what is left.
        CalendarDb db = new CalendarDb(appContext);
        try {
            cursor = db.queryRemindersSorted("REM_STATUS", "");
            if (cursor.moveToFirst()) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");

                title = cursor.getString(
                        cursor.getColumnIndexOrThrow("TITLE"));
                startTime = cursor.getString(
                        cursor.getColumnIndexOrThrow("STARTTIME"));
                serverId = cursor.getString(
                        cursor.getColumnIndexOrThrow("SERVERID"));
                // This raw REM_MINS value is the one showNotification passes to updateReminder.
                alarmTime = cursor.getLong(
                        cursor.getColumnIndexOrThrow("REM_MINS"));

                toneUri = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TONE"));
                vibrateFlag = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_VIB"));

                showNotification();

                // After the notification, alarmTime is converted as in scheduleNextAlarm, and
                // showDueReminders below queries by this converted value.
                alarmTime = EasTimeZoneHelper.getInstance(appContext).parseLocalDateTime(EasTimeZoneHelper.getInstance(appContext).formatWithZone(alarmTime, false));
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(alarmTime);

                String dispatchMessage = "dispTime Remonder : " + sdf.format(cal.getTime()) + " title: "
                        + title;

                title = null;
                startTime = null;
                serverId = null;
                toneUri = null;
                vibrateFlag = null;
            }

            // showDueReminders runs even when no row was found, using whatever alarmTime an
            // earlier call left.
            cursor.close();

            //Dispatch the other reminders due at this time
            showDueReminders();

            //Schedule the next alarm
            scheduleNextAlarm();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Cancels the pending reminder alarm
     */
    public final synchronized void cancelAlarm() {
        // Builds the same intent, request code and flags as scheduleNextAlarm so that cancel finds
        // the armed broadcast; unlike resetAlarm, it arms nothing again.
        Intent i = new Intent(appContext, ReminderAlertReceiver.class);
        i.setAction("CAL_REM");
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, i, 0);

        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * Reload the reminder range with the new events occurrences
     */
    public final void refreshReminderRange() {
        // Reads the stored range end and, only when today's date stamp equals it exactly, rebuilds
        // all reminders on a new thread through ReminderRangeTask. A day past the end does not
        // match, so no reload starts then.
        CalendarDb db = new CalendarDb(appContext);

        try {
            // Shadows the rangeEnd field and stays empty when no range row is stored.
            String rangeEnd = "";

            //Refresh the date
            SyncSchedules.buildDateStamp();

            cursor = db.queryCalendarRows("DB_EAS_CALENDAR_REMINDER_RANGE");
            if (cursor.moveToFirst()) {
                rangeEnd = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_END"));
                // formatFromZoneData(..., false, ...) turns the stored end into the form that is
                // compared with SyncSchedules.dateStamp below.
                rangeEnd = EasTimeZoneHelper.getInstance(appContext).formatFromZoneData(EasTimeZoneHelper.getInstance(appContext).parseDateToMillis(rangeEnd), false, rangeEnd);
            }
            cursor.close();

            // The reload runs off this thread and without this method holding the monitor; the
            // task calls the synchronized methods one at a time.
            if (SyncSchedules.dateStamp.equals(rangeEnd)) {
                //Reload the reminder range
                new Thread(new ReminderRangeTask(this)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
