/*
 * Synchronizes one account's calendar with the server through the FolderSync, Sync, ItemOperations
 * and SendMail commands, each encoded with WbxmlEncoder and sent by CommandSender. startSync first
 * runs a folder sync, then picks an initial sync when the stored Calendar key is 0 and a full sync
 * otherwise, and afterwards may rebuild the local calendar cache around a computed pass date. The
 * full sync sends Sync requests in a loop, hands each reply to SyncProcessor and stores new keys
 * through FolderSync, then uploads queued local adds, updates and deletes from
 * DB_EAS_CALENDAR_TEMP. Every step checks EASSync.syncCancelled and records a cancellation under
 * the Calendar ERROR key. Shared fields such as context, cursor and currentEvent pass data between
 * the steps, and all instance methods are synchronized on the single instance, so nested calls
 * between steps re-enter the same monitor.
 */
package com.galmeren.eas.calendar;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.net.CommandSender;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync2.SyncXmlBuilder;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.wbxml.WbxmlEncoder;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.email.EmailUtil;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

/**
 * Synchronizes the calendar.
 */
public final class CalendarSync {

    /**
     * Single shared object returned by getInstance; every instance method is synchronized on it,
     * so only one sync step runs at a time and the nested calls from one step into another
     * re-enter the same monitor.
     */
    static CalendarSync instance = null;

    /**
     * Context of the most recent call; each method overwrites it on entry, and helpers such as
     * loadEventFromCursor read it instead of taking it as a parameter.
     */
    Context context;
    /**
     * Cursor over DB_EAS_CALENDAR_TEMP rows, set by sendPendingChanges and read by
     * loadEventFromCursor, which expects it to be positioned on a row.
     */
    Cursor cursor;
    /**
     * Scratch values for syncPassDate; passCalendar is set back to null at the end of that method.
     */
    Calendar passCalendar;
    long passTimeMillis;
    /**
     * Days since Sunday: DAY_OF_WEEK minus one, so 0 for Sunday through 6 for Saturday.
     */
    int dayOffset;
    /**
     * Event built by loadEventFromCursor for the cursor's current row; it is replaced on each row.
     */
    CalendarEvent currentEvent = null;
    SimpleDateFormat dateFormat;
    /**
     * Scratch holders for the timestamp entries that initialSync and performFullSync write through
     * SyncKeyDao; each is set to null after the write.
     */
    Calendar syncCalendar;
    String[] syncKeys;
    String[] syncValues;
    /**
     * Formatted pass date handed to CalendarCache.loadEvents.
     */
    String passDate;
    /**
     * Server id of the row being deleted in sendPendingChanges; it is cleared after each row.
     */
    String serverId;

    /**
     * Creates the instance on the first call and returns that same object afterwards; this method
     * is not synchronized.
     */
    public static CalendarSync getInstance() {
        if (instance == null) {
            instance = new CalendarSync();
        }
        return instance;
    }

    /**
     * Computes the pass date (start of the current week plus three days) and reloads the calendar cache.
     */
    private synchronized void syncPassDate(Context paramContext)
    {
        this.context = paramContext;
        this.passCalendar = Calendar.getInstance();
        this.passTimeMillis = this.passCalendar.getTimeInMillis();
        this.dayOffset = this.passCalendar.get(Calendar.DAY_OF_WEEK);
        this.dayOffset = (-1 + this.dayOffset);
        // Steps back to Sunday at the same clock time. Example: on a Friday DAY_OF_WEEK is 6, so
        // the offset is 5; moving back 5 days reaches Sunday, and the next line adds 3 days to
        // reach Wednesday. The largest product, 6 * 86,400,000 = 518,400,000, stays within int
        // range.
        this.passTimeMillis -= this.dayOffset * (60 * (24 * (60 * 1000)));
        // Adds three days as 259,200,000 ms; only whole days are moved, so the time of day from
        // getInstance is kept.
        this.passTimeMillis = (3 * (60 * (60 * (24 * 1000))) + this.passTimeMillis);
        this.passCalendar.setTimeInMillis(this.passTimeMillis);
        this.dateFormat = new SimpleDateFormat("");
        this.passDate = this.dateFormat.format(this.passCalendar.getTime());
        // The cache is loaded for the pass date before buildEventTables is called; both are static
        // calls on CalendarCache.
        CalendarCache.loadEvents(paramContext, this.passDate, false);
        CalendarCache.buildEventTables();
        // Releases the scratch formatter and calendar; passTimeMillis, dayOffset and passDate keep
        // their values.
        this.dateFormat = null;
        this.passCalendar = null;
    }

    /**
     * Sends FolderSync with the pending key and loops only on status 9, where the folder key is
     * reset to 0 and a table is cleared before sending again. Status 1 applies the changes and
     * returns. A null or empty reply, cancellation, or any other status returns without applying
     * anything.
     */
    private synchronized void performFolderSync(Context paramContext, AccountSettings paramAccount)
    {
        this.context = paramContext;
        SyncKeyDao localSyncKeyDao = new SyncKeyDao(this.context);
        EmailDao localEmailDao = new EmailDao(this.context);
        try
        {
            if (!EASSync.syncCancelled)
            {
                while (true)
                {
                    CommandSender sda = new CommandSender();
                    Vector<String> foldersync = sda.sendCommand2(paramAccount, "FolderSync",
                            WbxmlEncoder.getInstance().encode(SyncXmlBuilder.getInstance().getPendingSyncKey(this.context)));
                    if ((EASSync.syncCancelled) || (foldersync == null) || (foldersync.size() <= 0))
                    {
                        return;
                    }
                    // The status is the element right after the marker entry; if the marker is
                    // absent, indexOf gives -1 and element 0 is read.
                    String folderSyncStatus = ((String)foldersync.elementAt(1 + foldersync.indexOf(""))).toString().trim();
                    if (folderSyncStatus.equals("1"))
                    {
                        FolderSync.getInstance().applyChanges(this.context, foldersync);
                        return;
                    }
                    // Status 9 is the only reply that repeats the loop, and it keeps repeating for
                    // as long as the server answers 9.
                    if (folderSyncStatus.equals("9"))
                    {
                        // reset the folder sync key and retry
                        FolderSync.getInstance().updateKey(this.context, "Folders", "0");
                        localEmailDao.clearTable("");
                    }
                    else
                    {
                        return;
                    }
                }
            }
            // Reached only when syncCancelled was already set on entry, because every path inside
            // the loop returns; the cancellation is recorded under the Calendar ERROR key.
            String[] keys = new String[1];
            String[] values = new String[1];
            keys[0] = "ERROR";
            values[0] = "Calendar Sync Cancelled";
            localSyncKeyDao.updateSyncKey("Calendar", keys, values);
        }
        finally
        {
            // The finally block closes both DAOs on every exit, including the returns inside the
            // loop.
            localSyncKeyDao.closeDatabase();
            localEmailDao.closeDatabase();
        }
    }

    /**
     * Copies the current row into a new CalendarEvent. It reads MAIL_STATUS, which of the tables
     * created in this class only DB_EAS_CALENDAR_TEMP has, so the cursor must come from that
     * table. SERVERID is not read here, so callers set the server id themselves.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     */
    private synchronized void loadEventFromCursor()
    {
        this.currentEvent = new CalendarEvent();
        this.currentEvent.setTitle(this.cursor.getString(this.cursor.getColumnIndexOrThrow("TITLE")));
        this.currentEvent.setTimeZone(this.cursor.getString(this.cursor.getColumnIndexOrThrow("TIMEZONE")));
        String str = this.currentEvent.getTimeZone();
        // A null, empty or whitespace-only time zone falls back to CalendarCache.getSyncKey for
        // the current context.
        if ((str == null) || (str.equals("")) || (str.trim().length() == 0)) {
            this.currentEvent.setTimeZone(CalendarCache.getSyncKey(this.context));
        }
        this.currentEvent.setStartTime(this.cursor.getString(this.cursor.getColumnIndexOrThrow("STARTTIME")));
        this.currentEvent.setUserId(this.cursor.getString(this.cursor.getColumnIndexOrThrow("USERID")));
        this.currentEvent.setOrganizerName(this.cursor.getString(this.cursor.getColumnIndexOrThrow("ORGANIZER_NAME")));
        this.currentEvent.setOrganizerEmail(this.cursor.getString(this.cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));
        this.currentEvent.setEndTime(this.cursor.getString(this.cursor.getColumnIndexOrThrow("ENDTIME")));
        this.currentEvent.setRecurType(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_TYPE")));
        this.currentEvent.setRecurInterval(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
        this.currentEvent.setRecurOccurrence(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
        this.currentEvent.setRecurDayOfWeek(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
        this.currentEvent.setRecurDayInMonth(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
        this.currentEvent.setRecurInstance(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
        this.currentEvent.setRecurMonth(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_MONTH")));
        this.currentEvent.setRecurUntil(this.cursor.getString(this.cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
        // ALL_DAY and MEETING_STATUS are integer columns turned into strings, so a stored 1
        // becomes "1"; sendPendingChanges compares the meeting status against "1".
        this.currentEvent.setAllDay(Integer.toString(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("ALL_DAY"))));
        this.currentEvent.setReminder(this.cursor.getString(this.cursor.getColumnIndexOrThrow("REMINDER")));
        this.currentEvent.setMeetingStatus(Integer.toString(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("MEETING_STATUS"))));
        this.currentEvent.setAttendees(this.cursor.getString(this.cursor.getColumnIndexOrThrow("ATTENDEES")));
        this.currentEvent.setLocation(this.cursor.getString(this.cursor.getColumnIndexOrThrow("LOCATION")));
        this.currentEvent.setTimestamp(this.cursor.getString(this.cursor.getColumnIndexOrThrow("TIMESTAMP")));
        this.currentEvent.setNotes(this.cursor.getString(this.cursor.getColumnIndexOrThrow("NOTES")));
        this.currentEvent.setSensitivity(this.cursor.getString(this.cursor.getColumnIndexOrThrow("SENSITIVITY")));
        this.currentEvent.setBusyStatus(this.cursor.getString(this.cursor.getColumnIndexOrThrow("BUSY_STATUS")));
        this.currentEvent.setEventStatus(this.cursor.getString(this.cursor.getColumnIndexOrThrow("EVENT_STATUS")));
        this.currentEvent.setEditable(this.cursor.getString(this.cursor.getColumnIndexOrThrow("EDITABLE")));
        // MAIL_STATUS stays an int; sendPendingChanges sends a meeting request only while it is 0.
        this.currentEvent.setMailStatus(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("MAIL_STATUS")));
    }

    /**
     * Runs the first Sync for the folder, using the request from buildFolderItemsXml. When the
     * reply holds its marker past position 0, the next element is stored as the Calendar key and a
     * full sync follows at once. Any non-null reply received while not cancelled then records the
     * current time as INIT_SYNC. A null reply writes nothing, and cancellation on entry writes the
     * ERROR entry.
     */
    private synchronized void initialSync(Context paramContext, AccountSettings paramAccount, Handler paramHandler, boolean isInit)
            throws EasException, NoSuchAlgorithmException, NoSuchPaddingException {
        this.context = paramContext;
        SyncKeyDao localSyncKeyDao = new SyncKeyDao(this.context);
        try
        {
            if (!EASSync.syncCancelled)
            {
                CommandSender sda = new CommandSender();
                Vector<String> sync = sda.sendCommand2(paramAccount, "Sync",
                        WbxmlEncoder.getInstance().encode(SyncXmlBuilder.getInstance().buildFolderItemsXml(this.context, paramAccount)));
                if ((!EASSync.syncCancelled) && (sync != null))
                {
                    // indexOf must be above 0, so a marker at position 0 or a missing marker skips
                    // both the key update and the full sync.
                    if (sync.indexOf("") > 0)
                    {
                        FolderSync.getInstance().updateKey(this.context, "Calendar", ((String)sync.elementAt(1 + sync.indexOf(""))).toString());
                        performFullSync(this.context, paramAccount, paramHandler, isInit);
                    }
                    this.syncCalendar = Calendar.getInstance();
                    this.syncCalendar.setTime(this.syncCalendar.getTime());
                    // Formats the current time through EasTimeZoneHelper; this string is what
                    // INIT_SYNC stores.
                    String millis = EasTimeZoneHelper.getInstance(this.context).formatWithZone(this.syncCalendar.getTimeInMillis(), true);
                    this.syncKeys = new String[1];
                    this.syncValues = new String[1];
                    this.syncKeys[0] = "INIT_SYNC";
                    this.syncValues[0] = millis;
                    localSyncKeyDao.updateSyncKey("Calendar", this.syncKeys, this.syncValues);
                    this.syncCalendar = null;
                    this.syncKeys = null;
                    this.syncValues = null;
                }
            }
            else
            {
                String[] keys = new String[1];
                String[] values = new String[1];
                keys[0] = "ERROR";
                values[0] = "Calendar Sync Cancelled";
                localSyncKeyDao.updateSyncKey("Calendar", keys, values);
            }
        }
        finally
        {
            localSyncKeyDao.closeDatabase();
        }
    }

    /**
     * Repeats Sync requests until a reply ends the loop. Status 3 rebuilds the calendar tables and
     * restarts the whole sync through startSync. A status of 1 at the version-dependent index,
     * together with the more-available marker, passes the batch to SyncProcessor and loops. Other
     * replies may store a new key and then upload pending local changes through
     * sendPendingChanges. Afterwards LAST_SYNC is stamped unless the sync was cancelled.
     */
    private synchronized void performFullSync(Context paramContext, AccountSettings paramAccount, Handler paramHandler, boolean isInit)
            throws EasException, NoSuchAlgorithmException, NoSuchPaddingException {
        this.context = paramContext;
        SyncKeyDao localSyncKeyDao = new SyncKeyDao(this.context);
        try
        {
            if (!EASSync.syncCancelled)
            {
                while (true)
                {
                    CommandSender sda = new CommandSender();
                    Vector<String> sync = sda.sendCommand2(paramAccount, "Sync",
                            WbxmlEncoder.getInstance().encode(SyncXmlBuilder.getInstance().buildInitialSyncXml(this.context, paramAccount)));
                    // Cancellation after a request discards the reply; the code after the loop
                    // then writes the cancellation ERROR entry.
                    if (EASSync.syncCancelled)
                    {
                        break;
                    }
                    if (sync == null)
                    {
                        // no response, send the request again
                        continue;
                    }
                    int length = sync.size();
                    // length > 0 guards the lookup; the status is the element after the marker
                    // entry.
                    if ((length > 0) && (((String)sync.elementAt(1 + sync.indexOf(""))).toString().equals("3")))
                    {
                        // status 3: recreate the calendar tables, reset the sync key and start over
                        if (paramHandler != null) {
                            paramHandler.sendEmptyMessage(29);
                        }
                        CalendarDb localMail = new CalendarDb(this.context);
                        try
                        {
                            // Resets the shared retry counter before the tables are rebuilt.
                            SyncSchedules.retryCount = 0;
                            // The tables are dropped and created again. DB_EAS_CALENDAR_TEMP gets
                            // the extra CLIENTID, OFF_TYPE and MAIL_STATUS columns that the upload
                            // step and loadEventFromCursor read.
                            localMail.clearCalendarTables();
                            localMail.runStatement("create table DB_EAS_CALENDAR_MAIN(TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,EVENT_TONE TEXT,EVENT_VIB TEXT)");
                            localMail.runStatement("create table DB_EAS_CALENDAR_TEMP(CLIENTID INTEGER PRIMARY KEY autoincrement,TITLE TEXT,SERVERID TEXT,TIMEZONE TEXT,STARTTIME TEXT,USERID TEXT,ORGANIZER_NAME TEXT,ORGANIZER_EMAIL TEXT,ENDTIME TEXT,RECUR_TYPE TEXT,RECUR_INTERVAL TEXT,RECUR_OCCURRENCE TEXT,RECUR_DAY_OF_WEEK TEXT,RECUR_DAY_IN_MONTH TEXT,RECUR_INSTANCE TEXT,RECUR_MONTH TEXT,RECUR_UNTIL TEXT,ALL_DAY INTEGER(1),REMINDER TEXT,MEETING_STATUS INTEGER(1),LOCATION TEXT,TIMESTAMP TEXT,NOTES TEXT,SENSITIVITY TEXT,BUSY_STATUS TEXT,ATTENDEES TEXT,EVENT_STATUS TEXT,EDITABLE TEXT,OFF_TYPE TEXT,MAIL_STATUS INTEGER(1))");
                            localMail.runStatement("create table DB_EAS_REMINDER(SERVERID TEXT,TITLE TEXT,LOCATION TEXT,STARTTIME TEXT,ENDTIME TEXT,REM_MINS NUMBER,REM_STATUS TEXT,EVENT_TONE TEXT,EVENT_VIB TEXT)");
                            localMail.runStatement("create table DB_EAS_CALENDAR_EXCEPTION(UID TEXT, SERVERID TEXT, EXCEP_DELETED TEXT, EXCEP_DEL_SD TEXT, EXCEP_DTSTAMP TEXT, EXCEP_STIME TEXT, EXCEP_SUB TEXT, EXCEP_LOC TEXT, EXCEP_ETIME TEXT, EXCEP_BODY TEXT, EXCEP_ALLDAY TEXT, EXCEP_BUSY TEXT, EXCEP_REMINDER TEXT, EXCEP_SENSITIVITY TEXT)");
                            localMail.runStatement("create table DB_EAS_CALENDAR_REMINDER_RANGE(REMINDER_START TEXT, REMINDER_END TEXT)");
                            // Stores 0 as the Calendar key, the value startSync tests for before
                            // choosing initialSync.
                            FolderSync.getInstance().updateKey(this.context, "Calendar", "0");
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            localMail.closeDatabase();
                        }
                        // startSync is synchronized on this same object, and Java monitors are
                        // re-entrant, so this nested call runs inside the current one; the loop
                        // breaks when it returns.
                        startSync(this.context, paramAccount, paramHandler, isInit);
                        break;
                    }
                    // Index of the Sync status in the reply: 8 for protocol version 12.1 and 10
                    // for any other. Example: with 12.1 the check below needs at least 10 elements
                    // and reads element 8.
                    int goalIndex = 8;
                    if (!paramAccount.getProtocolVersion().equals("12.1")) {
                        goalIndex = 10;
                    }
                    if ((length > goalIndex + 1) && (((String)sync.elementAt(goalIndex)).equals("1")))
                    {
                        // When the reply contains the more-available marker, SyncProcessor.sync
                        // handles this batch and the loop sends another request.
                        if (sync.contains(""))
                        {
                            SyncProcessor.getInstance().sync(this.context, sync, paramAccount, paramHandler);
                            continue;
                        }
                        if ((!((String)sync.elementAt(11)).equals("")) && (!((String)sync.elementAt(9)).equals("")))
                        {
                            if ((!((String)sync.elementAt(11)).equals("")) && (!((String)sync.elementAt(9)).equals("")))
                            {
                                if (sync.indexOf("") > 0)
                                {
                                    String str2 = ((String)sync.elementAt(1 + sync.indexOf(""))).toString();
                                    if (!str2.startsWith("")) {
                                        FolderSync.getInstance().updateKey(this.context, "Calendar", str2);
                                    }
                                }
                                // Elements 9 and 11 are both non-empty here; pending local changes
                                // are uploaded and the loop ends.
                                sendPendingChanges(this.context, paramAccount, paramHandler, isInit);
                                break;
                            }
                            SyncProcessor.getInstance().dispatch(this.context, sync, paramAccount, paramHandler);
                            if (sync.indexOf("") > 0)
                            {
                                String str3 = ((String)sync.elementAt(1 + sync.indexOf(""))).toString();
                                if (!str3.startsWith("")) {
                                    FolderSync.getInstance().updateKey(this.context, "Calendar", str3);
                                }
                            }
                            sendPendingChanges(this.context, paramAccount, paramHandler, isInit);
                            break;
                        }
                        // When element 9 or element 11 is empty, the batch still goes to
                        // SyncProcessor.sync before the pending changes are sent below.
                        SyncProcessor.getInstance().sync(this.context, sync, paramAccount, paramHandler);
                    }
                    else if (sync.indexOf("") > 0)
                    {
                        String str1 = ((String)sync.elementAt(1 + sync.indexOf(""))).toString();
                        if (!str1.startsWith("")) {
                            FolderSync.getInstance().updateKey(this.context, "Calendar", str1);
                        }
                    }
                    // Reached after the status-1 branch falls through or after the non-1 branch;
                    // pending changes are uploaded once and the loop ends.
                    sendPendingChanges(this.context, paramAccount, paramHandler, isInit);
                    break;
                }
            }
            if (!EASSync.syncCancelled)
            {
                // Records completion: LAST_SYNC gets the formatted current time, and ERROR is
                // overwritten in the same update.
                this.syncCalendar = Calendar.getInstance();
                this.syncCalendar.setTime(this.syncCalendar.getTime());
                String millis = EasTimeZoneHelper.getInstance(this.context).formatWithZone(this.syncCalendar.getTimeInMillis(), true);
                this.syncKeys = new String[2];
                this.syncValues = new String[2];
                this.syncKeys[0] = "LAST_SYNC";
                this.syncKeys[1] = "ERROR";
                this.syncValues[0] = millis;
                this.syncValues[1] = "";
                localSyncKeyDao.updateSyncKey("Calendar", this.syncKeys, this.syncValues);
                this.syncCalendar = null;
                this.syncKeys = null;
                this.syncValues = null;
            }
            else
            {
                String[] keys = new String[1];
                String[] values = new String[1];
                keys[0] = "ERROR";
                values[0] = "Calendar Sync Cancelled";
                localSyncKeyDao.updateSyncKey("Calendar", keys, values);
            }
        }
        finally
        {
            localSyncKeyDao.closeDatabase();
        }
    }

    /**
     * Collects DB_EAS_CALENDAR_TEMP rows whose OFF_TYPE is Add, Update or Delete, in that order,
     * into one XML string, sends it as a single Sync and applies the reply. Meeting requests for
     * Add and Update rows are mailed as each row is read, before the Sync is sent. The cipher from
     * SyncSchedules.initCipher is held for the whole method and released in finally, along with
     * the database.
     */
    private synchronized void sendPendingChanges(Context paramContext, AccountSettings paramAccount, Handler paramHandler, boolean isInit)
            throws EasException, NoSuchAlgorithmException, NoSuchPaddingException {
        this.context = paramContext;
        CalendarDb localMail = new CalendarDb(paramContext);
        try
        {
            SyncSchedules.initCipher();
            String xml = "";
            this.cursor = localMail.queryCalendarRecords("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Add");
            if (this.cursor != null)
            {
                if (this.cursor.moveToFirst()) {
                    do
                    {
                        loadEventFromCursor();
                        // Add rows take their local CLIENTID, the autoincrement key of
                        // DB_EAS_CALENDAR_TEMP, as the server id; Update rows below use SERVERID
                        // instead.
                        this.currentEvent.setServerId(this.cursor.getString(this.cursor.getColumnIndexOrThrow("CLIENTID")));
                        // Meeting kind 1 is passed for added rows and 2 for updated rows, and only
                        // when the meeting status is "1" and the mail status is 0.
                        // sendMeetingRequest catches its own exceptions, so a failed mail does not
                        // stop this loop.
                        if ((this.currentEvent.getMeetingStatus().equals("1")) && (this.currentEvent.getMailStatus() == 0)) {
                            sendMeetingRequest(paramContext, paramAccount, this.currentEvent, 1, this.currentEvent.getAttendees());
                        }
                        // EVENT_STATUS is parsed as an int; a non-numeric value throws
                        // NumberFormatException, which leaves this method and, when the call
                        // started in startSync, surfaces there as an EasException.
                        String temp = SyncXmlBuilder.getInstance().buildMessageWrapper(this.currentEvent, Integer.parseInt(this.currentEvent.getEventStatus()), paramAccount);
                        xml = xml + temp;
                    }
                    while (this.cursor.moveToNext());
                }
                // Each cursor is closed before the field is reassigned to the next query.
                this.cursor.close();
            }
            this.cursor = localMail.queryCalendarRecords("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Update");
            if (this.cursor != null)
            {
                if (this.cursor.moveToFirst()) {
                    do
                    {
                        loadEventFromCursor();
                        this.currentEvent.setServerId(this.cursor.getString(this.cursor.getColumnIndexOrThrow("SERVERID")));
                        if ((this.currentEvent.getMeetingStatus().equals("1")) && (this.currentEvent.getMailStatus() == 0)) {
                            sendMeetingRequest(paramContext, paramAccount, this.currentEvent, 2, this.currentEvent.getAttendees());
                        }
                        String temp = SyncXmlBuilder.getInstance().buildMessageWrapper(this.currentEvent, Integer.parseInt(this.currentEvent.getEventStatus()), paramAccount);
                        xml = xml + temp;
                    }
                    while (this.cursor.moveToNext());
                }
                this.cursor.close();
            }
            this.cursor = localMail.queryCalendarRecords("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Delete");
            if (this.cursor != null)
            {
                if (this.cursor.moveToFirst()) {
                    do
                    {
                        this.serverId = this.cursor.getString(this.cursor.getColumnIndexOrThrow("SERVERID"));
                        // Delete rows are removed locally through deleteCalendarEvent while they
                        // are collected, before any request is sent.
                        localMail.deleteCalendarEvent(this.serverId);
                        String temp = SyncXmlBuilder.getInstance().wrapXml(this.serverId);
                        xml = xml + temp;
                        this.serverId = null;
                    }
                    while (this.cursor.moveToNext());
                }
                this.cursor.close();
            }
            // With nothing queued, no request is sent; the finally block still closes the database
            // and releases the cipher.
            if (xml.equals("")) {
                return;
            }
            // Wraps the collected fragments, Add first, then Update, then Delete, into one Sync
            // request.
            String xml1 = SyncXmlBuilder.getInstance().buildWindowedSyncXml(paramContext, xml, paramAccount);
            if (!EASSync.syncCancelled)
            {
                CommandSender sda = new CommandSender();
                Vector<String> sync = sda.sendCommand2(paramAccount, "Sync", WbxmlEncoder.getInstance().encode(xml1));
                // The reply is used only when the sync was not cancelled, the reply is not null
                // and its marker sits past position 0.
                if ((!EASSync.syncCancelled) && (sync != null) && (sync.indexOf("") > 0))
                {
                    int length = sync.size();
                    if (!EASSync.syncCancelled)
                    {
                        // Status index as in performFullSync, 8 for 12.1 and 10 otherwise, then
                        // one less for account type 14. Example: version 12.1 with type 14 reads
                        // element 7 and needs at least 9 elements.
                        int goalIndex = 8;
                        if (!paramAccount.getProtocolVersion().equals("12.1")) {
                            goalIndex = 10;
                        }
                        switch (paramAccount.getAccountType()) {
                            case 14:
                                goalIndex -= 1;
                                break;
                            default:
                                break;
                        }
                        if ((length > goalIndex + 1) && (((String)sync.elementAt(goalIndex)).equals("1")))
                        {
                            boolean moreAvailable = false;
                            if (sync.contains("")) {
                                moreAvailable = true;
                            }
                            if ((!((String)sync.elementAt(goalIndex + 1)).equals("")) && (!((String)sync.elementAt(9)).equals("")))
                            {
                                if ((!((String)sync.elementAt(goalIndex + 1)).equals("")) && (!((String)sync.elementAt(9)).equals("")))
                                {
                                    // Both checked elements are non-empty: SyncProcessor.dispatch
                                    // applies the reply and the element after the marker becomes
                                    // the new Calendar key.
                                    SyncProcessor.getInstance().dispatch(paramContext, sync, paramAccount, paramHandler);
                                    if (sync.indexOf("") > 0) {
                                        FolderSync.getInstance().updateKey(paramContext, "Calendar", ((String)sync.elementAt(1 + sync.indexOf(""))).toString());
                                    }
                                }
                                else
                                {
                                    SyncProcessor.getInstance().dispatch(paramContext, sync, paramAccount, paramHandler);
                                    if (sync.indexOf("") > 0)
                                    {
                                        String str2 = ((String)sync.elementAt(1 + sync.indexOf(""))).toString();
                                        FolderSync.getInstance().updateKey(paramContext, "Calendar", str2);
                                    }
                                    if (moreAvailable) {
                                        performFullSync(paramContext, paramAccount, paramHandler, isInit);
                                    }
                                }
                            }
                            else
                            {
                                // If element goalIndex + 1 or element 9 is empty, the reply is
                                // handed to SyncProcessor.sync instead.
                                SyncProcessor.getInstance().sync(paramContext, sync, paramAccount, paramHandler);
                            }
                        }
                        else
                        {
                            // Status missing or not 1: the key is still taken from the reply, the
                            // shared CalendarCache and SyncSchedules values are emptied, the
                            // OFF_TYPE field is updated for Update and Delete rows, and
                            // DB_EAS_CALENDAR_MAIN is cleared.
                            if (sync.indexOf("") > 0) {
                                FolderSync.getInstance().updateKey(paramContext, "Calendar", ((String)sync.elementAt(1 + sync.indexOf(""))).toString());
                            }
                            CalendarCache.rangeStart = "";
                            SyncSchedules.ownerName = "";
                            SyncSchedules.sessionKey = "";
                            localMail.updateCalendarField("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Update");
                            localMail.updateCalendarField("DB_EAS_CALENDAR_TEMP", "OFF_TYPE", "Delete");
                            localMail.clearTable("DB_EAS_CALENDAR_MAIN");
                        }
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early return and exceptions, so releaseCipher runs
            // even when initCipher itself threw.
            localMail.closeDatabase();
            SyncSchedules.releaseCipher();
        }
    }

    /**
     * Fetches one item's full data from the server with ItemOperations and returns the parsed
     * event. When the sync is cancelled, the reply is null or the status is not 1, it returns the
     * passed event unchanged. The start and end times always come from the passed event, and for
     * recurring events so do the title and location; the original start time is also handed to
     * parseRecords.
     */
    public final synchronized CalendarEvent fetchEventDetails(Context paramContext, AccountSettings paramAccount, CalendarEvent paramCalendarEvent)
    {
        this.context = paramContext;
        CalendarEvent calendarEvent = paramCalendarEvent;
        if (!EASSync.syncCancelled)
        {
            String str1 = paramCalendarEvent.getStartTime();
            String str2 = paramCalendarEvent.getEndTime();
            String str3 = paramCalendarEvent.getTitle();
            String str4 = paramCalendarEvent.getLocation();
            CommandSender sda = new CommandSender();
            Vector<String> items = sda.sendCommand2(paramAccount, "ItemOperations",
                    WbxmlEncoder.getInstance().encode(SyncXmlBuilder.getInstance().buildAccountXml(this.context, paramCalendarEvent.getServerId(), true)));
            // The status is the element after the marker, searched from the position of the first
            // marker. parseInt throws NumberFormatException on a non-numeric status, and this
            // method does not catch it.
            if ((!EASSync.syncCancelled) && (items != null) && (Integer.parseInt(((String)items.elementAt(1 +
                    items.indexOf("", items.indexOf("")))).toString()) == 1))
            {
                calendarEvent = SyncProcessor.getInstance().parseRecords(items, paramAccount, str1);
                calendarEvent.setStartTime(str1);
                calendarEvent.setEndTime(str2);
                // A non-empty recur type marks a recurring event; only then are the title and
                // location taken from the passed event.
                if (!calendarEvent.getRecurType().equals(""))
                {
                    calendarEvent.setTitle(str3);
                    calendarEvent.setLocation(str4);
                }
            }
        }
        return calendarEvent;
    }

    /**
     * Entry point for a calendar sync: it sends handler message 14, runs the folder sync, then
     * loads the Calendar key and branches on it. Any exception from these steps, checked or not,
     * is rethrown as an EasException that carries only the message. The SyncKeyDao is closed in
     * finally.
     */
    public final synchronized void startSync(Context paramContext, AccountSettings paramAccount, Handler paramHandler, boolean isInit)
            throws EasException {
        this.context = paramContext;
        if (paramHandler != null)
        {
            paramHandler.sendEmptyMessage(14);
        }
        SyncKeyDao localSyncKeyDao = new SyncKeyDao(paramContext);
        try
        {
            performFolderSync(paramContext, paramAccount);
            // loadSyncKey runs before SyncState.getSyncKey is read below. A trimmed key of "0"
            // selects initialSync and any other key selects performFullSync; a null key would
            // throw at trim and come out as an EasException.
            localSyncKeyDao.loadSyncKey("Calendar");
            SyncSchedules.retryCount = 0;
            if (!EASSync.syncCancelled)
            {
                if (paramHandler != null)
                {
                    paramHandler.sendEmptyMessage(8);
                }
                String str6 = SyncState.getInstance().getSyncKey();
                if (str6.trim().equals("0"))
                {
                    initialSync(paramContext, paramAccount, paramHandler, isInit);
                    // After an initial sync with isInit set and no schedule running,
                    // CalendarCache.startLoadAsync is called, and syncPassDate below also runs
                    // under the same test.
                    if ((isInit) && (!SyncSchedules.isRunning))
                    {
                        CalendarCache.startLoadAsync(paramContext);
                    }
                }
                else
                {
                    performFullSync(paramContext, paramAccount, paramHandler, isInit);
                }
                // Only a run with isInit set outside a running schedule rebuilds the cache through
                // syncPassDate; every other run sets SyncSchedules.isPaused to true.
                if ((isInit) && (!SyncSchedules.isRunning))
                {
                    syncPassDate(paramContext);
                }
                else
                {
                    SyncSchedules.isPaused = true;
                }
            }
            else
            {
                String[] keys = new String[1];
                String[] values = new String[1];
                keys[0] = "ERROR";
                values[0] = "Calendar Sync Cancelled";
                localSyncKeyDao.updateSyncKey("Calendar", keys, values);
            }
        }
        catch (Exception e)
        {
            // Only the message is kept, so the original exception type and stack trace are not
            // passed on.
            throw new EasException(e.getMessage());
        }
        finally
        {
            localSyncKeyDao.closeDatabase();
        }
    }

    /**
     * Builds the mail with buildMailItemXml and sends it through SendMail as a three-element
     * vector: the XML, a marker entry and the save-sent setting. After sending, markMailStatusSent
     * is called with the event's server id. All exceptions are caught and printed, so callers
     * carry on, and the CalendarDb is closed in finally.
     */
    public final synchronized void sendMeetingRequest(Context paramContext, AccountSettings paramAccount, CalendarEvent paramCalendarEvent, int paramInt, String paramString)
    {
        this.context = paramContext;
        CalendarDb localMail = new CalendarDb(paramContext);
        try
        {
            if (!EASSync.syncCancelled)
            {
                String str = SyncXmlBuilder.getInstance().buildMailItemXml(this.context, paramAccount, paramCalendarEvent, paramInt, paramString);
                // The save-sent setting is sent as its decimal string; for example, 1 becomes "1".
                int saveSentInt = EmailUtil.getSaveSentMessages(this.context);
                Vector<String> localVector = new Vector<String>();
                localVector.add(str);
                localVector.add("");
                localVector.add("" + saveSentInt);
                // Cancellation is checked again after the XML is built, so nothing is sent or
                // marked if it was set in the meantime.
                if (!EASSync.syncCancelled)
                {
                    new CommandSender().sendCommand2(paramAccount, "SendMail", localVector);
                    localMail.markMailStatusSent(paramCalendarEvent.getServerId());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            localMail.closeDatabase();
        }
    }
}
