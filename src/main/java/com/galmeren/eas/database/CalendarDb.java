/*
 * Stores calendar events, recurrence exceptions and reminders on top of the EasDatabase helpers.
 * It uses DB_EAS_CALENDAR_MAIN for events, DB_EAS_CALENDAR_TEMP for events with an OFF_TYPE
 * marker, DB_EAS_CALENDAR_EXCEPTION for exceptions and DB_EAS_REMINDER for reminders. Each write
 * builds a column-name array and a value array of the same length, paired by index. It then passes
 * them to insertRow for a new row, or to updateInTransaction keyed on SERVERID for existing rows.
 * Most read and delete methods forward to one inherited helper with a fixed table name.
 * clearCalendarTables drops all five calendar tables, DB_EAS_CALENDAR_REMINDER_RANGE included.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.calendar.CalendarEvent;

public final class CalendarDb extends EasDatabase {

    public CalendarDb(Context context) {
        super(context);
    }

    /**
     * Runs arbitrary SQL and discards any exception without logging, so the caller cannot tell
     * whether the statement took effect.
     */
    public final void runStatement(String statement) {
        try {
            execSql(statement);
        } catch (Exception e) {
        }
    }

    // deletes every row of the table
    @Override
    public final void deleteRows(String tableName) {
        clearTable(tableName);
    }

    /**
     * Writes 29 columns to DB_EAS_CALENDAR_MAIN. columnNames[k] names the column that receives
     * columnValues[k], so adding a column means growing both arrays and using the same index in
     * both.
     */
    public final void insertCalendarEvent(CalendarEvent event) {
        String[] columnNames = new String[29];
        String[] columnValues = new String[29];
        columnNames[0] = "TITLE";
        columnNames[1] = "SERVERID";
        columnNames[2] = "TIMEZONE";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "USERID";
        columnNames[5] = "ORGANIZER_NAME";
        columnNames[6] = "ORGANIZER_EMAIL";
        columnNames[7] = "ENDTIME";
        columnNames[8] = "RECUR_TYPE";
        columnNames[9] = "RECUR_INTERVAL";
        columnNames[10] = "RECUR_OCCURRENCE";
        columnNames[11] = "RECUR_DAY_OF_WEEK";
        columnNames[12] = "RECUR_DAY_IN_MONTH";
        columnNames[13] = "RECUR_INSTANCE";
        columnNames[14] = "RECUR_MONTH";
        columnNames[15] = "RECUR_UNTIL";
        columnNames[16] = "ALL_DAY";
        columnNames[17] = "REMINDER";
        columnNames[18] = "MEETING_STATUS";
        columnNames[19] = "LOCATION";
        columnNames[20] = "TIMESTAMP";
        columnNames[21] = "NOTES";
        columnNames[22] = "SENSITIVITY";
        columnNames[23] = "BUSY_STATUS";
        columnNames[24] = "ATTENDEES";
        columnNames[25] = "EVENT_STATUS";
        columnNames[26] = "EDITABLE";
        columnNames[27] = "EVENT_TONE";
        columnNames[28] = "EVENT_VIB";
        columnValues[0] = event.getTitle();
        columnValues[1] = event.getServerId();
        columnValues[2] = event.getTimeZone();
        columnValues[3] = event.getStartTime();
        columnValues[4] = event.getUserId();
        columnValues[5] = event.getOrganizerName();
        columnValues[6] = event.getOrganizerEmail();
        columnValues[7] = event.getEndTime();
        columnValues[8] = event.getRecurType();
        columnValues[9] = event.getRecurInterval();
        columnValues[10] = event.getRecurOccurrence();
        columnValues[11] = event.getRecurDayOfWeek();
        columnValues[12] = event.getRecurDayInMonth();
        columnValues[13] = event.getRecurInstance();
        columnValues[14] = event.getRecurMonth();
        columnValues[15] = event.getRecurUntil();
        columnValues[16] = event.getAllDay();
        columnValues[17] = event.getReminder();
        columnValues[18] = event.getMeetingStatus();
        columnValues[19] = event.getLocation();
        columnValues[20] = event.getTimestamp();
        columnValues[21] = event.getNotes();
        columnValues[22] = event.getSensitivity();
        columnValues[23] = event.getBusyStatus();
        columnValues[24] = event.getAttendees();
        columnValues[25] = event.getEventStatus();
        columnValues[26] = event.getEditable();
        columnValues[27] = event.getEventTone();
        columnValues[28] = event.getEventVib();

        insertRow("DB_EAS_CALENDAR_MAIN", columnNames, columnValues);
    }

    /**
     * Same 29-column mapping as insertCalendarEvent, but it updates the rows whose SERVERID equals
     * the event's server id instead of adding a row. SERVERID is rewritten with the same value it
     * was matched on.
     */
    public final void saveCalendarEvent(CalendarEvent event) {
        String[] columnNames = new String[29];
        String[] columnValues = new String[29];
        columnNames[0] = "TITLE";
        columnNames[1] = "SERVERID";
        columnNames[2] = "TIMEZONE";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "USERID";
        columnNames[5] = "ORGANIZER_NAME";
        columnNames[6] = "ORGANIZER_EMAIL";
        columnNames[7] = "ENDTIME";
        columnNames[8] = "RECUR_TYPE";
        columnNames[9] = "RECUR_INTERVAL";
        columnNames[10] = "RECUR_OCCURRENCE";
        columnNames[11] = "RECUR_DAY_OF_WEEK";
        columnNames[12] = "RECUR_DAY_IN_MONTH";
        columnNames[13] = "RECUR_INSTANCE";
        columnNames[14] = "RECUR_MONTH";
        columnNames[15] = "RECUR_UNTIL";
        columnNames[16] = "ALL_DAY";
        columnNames[17] = "REMINDER";
        columnNames[18] = "MEETING_STATUS";
        columnNames[19] = "LOCATION";
        columnNames[20] = "TIMESTAMP";
        columnNames[21] = "NOTES";
        columnNames[22] = "SENSITIVITY";
        columnNames[23] = "BUSY_STATUS";
        columnNames[24] = "ATTENDEES";
        columnNames[25] = "EVENT_STATUS";
        columnNames[26] = "EDITABLE";
        columnNames[27] = "EVENT_TONE";
        columnNames[28] = "EVENT_VIB";
        columnValues[0] = event.getTitle();
        columnValues[1] = event.getServerId();
        columnValues[2] = event.getTimeZone();
        columnValues[3] = event.getStartTime();
        columnValues[4] = event.getUserId();
        columnValues[5] = event.getOrganizerName();
        columnValues[6] = event.getOrganizerEmail();
        columnValues[7] = event.getEndTime();
        columnValues[8] = event.getRecurType();
        columnValues[9] = event.getRecurInterval();
        columnValues[10] = event.getRecurOccurrence();
        columnValues[11] = event.getRecurDayOfWeek();
        columnValues[12] = event.getRecurDayInMonth();
        columnValues[13] = event.getRecurInstance();
        columnValues[14] = event.getRecurMonth();
        columnValues[15] = event.getRecurUntil();
        columnValues[16] = event.getAllDay();
        columnValues[17] = event.getReminder();
        columnValues[18] = event.getMeetingStatus();
        columnValues[19] = event.getLocation();
        columnValues[20] = event.getTimestamp();
        columnValues[21] = event.getNotes();
        columnValues[22] = event.getSensitivity();
        columnValues[23] = event.getBusyStatus();
        columnValues[24] = event.getAttendees();
        columnValues[25] = event.getEventStatus();
        columnValues[26] = event.getEditable();
        columnValues[27] = event.getEventTone();
        columnValues[28] = event.getEventVib();

        updateInTransaction("SERVERID", event.getServerId(), "DB_EAS_CALENDAR_MAIN", columnNames, columnValues);
    }

    /**
     * Removes every main-table row with the given SERVERID. Exceptions and reminders for that id
     * are deleted separately, through deleteCalendarException and deleteReminder.
     */
    public final void deleteCalendarEvent(String serverId) {
        deleteByField("DB_EAS_CALENDAR_MAIN", "SERVERID", serverId);
    }

    /**
     * Gives serverId to the DB_EAS_CALENDAR_TEMP rows whose SERVERID is still empty.
     */
    public final void deleteTempCalendar(String serverId) {
        updateEmptyServerId("DB_EAS_CALENDAR_TEMP", serverId);
    }

    /**
     * Uses 28 columns rather than 29: EVENT_TONE and EVENT_VIB are left out, and the last slot
     * holds OFF_TYPE. When insert is true a row is added to DB_EAS_CALENDAR_TEMP; otherwise the
     * rows with the event's SERVERID are updated.
     */
    public final void saveTempCalendarEvent(CalendarEvent event, String type, boolean insert) {
        String[] columnNames = new String[28];
        String[] columnValues = new String[28];
        columnNames[0] = "TITLE";
        columnNames[1] = "SERVERID";
        columnNames[2] = "TIMEZONE";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "USERID";
        columnNames[5] = "ORGANIZER_NAME";
        columnNames[6] = "ORGANIZER_EMAIL";
        columnNames[7] = "ENDTIME";
        columnNames[8] = "RECUR_TYPE";
        columnNames[9] = "RECUR_INTERVAL";
        columnNames[10] = "RECUR_OCCURRENCE";
        columnNames[11] = "RECUR_DAY_OF_WEEK";
        columnNames[12] = "RECUR_DAY_IN_MONTH";
        columnNames[13] = "RECUR_INSTANCE";
        columnNames[14] = "RECUR_MONTH";
        columnNames[15] = "RECUR_UNTIL";
        columnNames[16] = "ALL_DAY";
        columnNames[17] = "REMINDER";
        columnNames[18] = "MEETING_STATUS";
        columnNames[19] = "LOCATION";
        columnNames[20] = "TIMESTAMP";
        columnNames[21] = "NOTES";
        columnNames[22] = "SENSITIVITY";
        columnNames[23] = "BUSY_STATUS";
        columnNames[24] = "ATTENDEES";
        columnNames[25] = "EVENT_STATUS";
        columnNames[26] = "EDITABLE";
        columnNames[27] = "OFF_TYPE";
        columnValues[0] = event.getTitle();
        columnValues[1] = event.getServerId();
        columnValues[2] = event.getTimeZone();
        columnValues[3] = event.getStartTime();
        columnValues[4] = event.getUserId();
        columnValues[5] = event.getOrganizerName();
        columnValues[6] = event.getOrganizerEmail();
        columnValues[7] = event.getEndTime();
        columnValues[8] = event.getRecurType();
        columnValues[9] = event.getRecurInterval();
        columnValues[10] = event.getRecurOccurrence();
        columnValues[11] = event.getRecurDayOfWeek();
        columnValues[12] = event.getRecurDayInMonth();
        columnValues[13] = event.getRecurInstance();
        columnValues[14] = event.getRecurMonth();
        columnValues[15] = event.getRecurUntil();
        columnValues[16] = event.getAllDay();
        columnValues[17] = event.getReminder();
        columnValues[18] = event.getMeetingStatus();
        columnValues[19] = event.getLocation();
        columnValues[20] = event.getTimestamp();
        columnValues[21] = event.getNotes();
        columnValues[22] = event.getSensitivity();
        columnValues[23] = event.getBusyStatus();
        columnValues[24] = event.getAttendees();
        columnValues[25] = event.getEventStatus();
        columnValues[26] = event.getEditable();
        // The caller's type string is stored in OFF_TYPE; updateTempCalendarField can change it
        // later without rewriting the event.
        columnValues[27] = type;
        if (insert) {
            insertRow("DB_EAS_CALENDAR_TEMP", columnNames, columnValues);
        } else {
            updateInTransaction("SERVERID", event.getServerId(), "DB_EAS_CALENDAR_TEMP", columnNames, columnValues);
        }
    }

    /**
     * The title matches anywhere in TITLE (LIKE with "%" on both sides).
     */
    public final Cursor queryCalendarByTitle(String title) {
        return queryLike("DB_EAS_CALENDAR_MAIN", "TITLE", title);
    }

    /**
     * Both branches delete the matching rows from the onField table: CLIENTID through the
     * numeric delete, any other field name through deleteByField.
     */
    public final void updateCalendarField(String onField, String fieldName, String value) {
        // equals is called on fieldName, so a null fieldName throws a NullPointerException. Only
        // the exact, case-sensitive name CLIENTID takes the numeric branch.
        if (fieldName.equals("CLIENTID")) {
            deleteByFieldNumeric(onField, fieldName, value);
        } else {
            deleteByField(onField, fieldName, value);
        }
    }

    /**
     * Forwards the four arguments in order to queryBetweenDates, so their meaning is the one that
     * helper defines.
     */
    public final Cursor queryCalendarByFields(String tableName, String column, String value, String otherColumn) {
        return queryBetweenDates(tableName, column, value, otherColumn);
    }

    public final void updateCalendarRecord(String onField, String fieldName, String value) {
        // The table is fixed as DB_EAS_CALENDAR_MAIN; the three arguments go to updateEventStatus
        // in the same order.
        updateEventStatus("DB_EAS_CALENDAR_MAIN", onField, fieldName, value);
    }

    /**
     * Writes one recurrence exception as a new DB_EAS_CALENDAR_EXCEPTION row, with the 14 names
     * and values paired by index. SERVERID links the row to its event, and deleteCalendarException
     * removes all rows for that id.
     */
    public final void saveCalendarException(CalendarEvent event) {
        String[] columnNames = new String[14];
        String[] columnValues = new String[14];
        columnNames[0] = "UID";
        columnNames[1] = "SERVERID";
        columnNames[2] = "EXCEP_DELETED";
        columnNames[3] = "EXCEP_DEL_SD";
        columnNames[4] = "EXCEP_DTSTAMP";
        columnNames[5] = "EXCEP_STIME";
        columnNames[6] = "EXCEP_SUB";
        columnNames[7] = "EXCEP_LOC";
        columnNames[8] = "EXCEP_ETIME";
        columnNames[9] = "EXCEP_BODY";
        columnNames[10] = "EXCEP_ALLDAY";
        columnNames[11] = "EXCEP_BUSY";
        columnNames[12] = "EXCEP_REMINDER";
        columnNames[13] = "EXCEP_SENSITIVITY";
        // The UID column receives the event's user id.
        columnValues[0] = event.getUserId();
        columnValues[1] = event.getServerId();
        columnValues[2] = event.getExcepDeleted();
        columnValues[3] = event.getExcepDelStart();
        columnValues[4] = event.getExcepDtstamp();
        columnValues[5] = event.getExcepStartTime();
        columnValues[6] = event.getExcepSubject();
        columnValues[7] = event.getExcepLocation();
        columnValues[8] = event.getExcepEndTime();
        columnValues[9] = event.getExcepBody();
        columnValues[10] = event.getExcepAllDay();
        columnValues[11] = event.getExcepBusy();
        columnValues[12] = event.getExcepReminder();
        columnValues[13] = event.getExcepSensitivity();

        insertRow("DB_EAS_CALENDAR_EXCEPTION", columnNames, columnValues);
    }

    public final void deleteCalendarException(String serverId) {
        // Deletes every exception row for the server id, not just one.
        deleteByField("DB_EAS_CALENDAR_EXCEPTION", "SERVERID", serverId);
    }

    /**
     * When save is true a new reminder row is inserted; otherwise the rows whose SERVERID equals
     * serverId are rewritten with all nine values.
     */
    public final void saveReminder(String serverId, String title, String location, String startTime, String endTime, long rem_mins, boolean save, String tone, String vib) {
        String[] columnNames = new String[9];
        String[] columnValues = new String[9];
        columnNames[0] = "SERVERID";
        columnNames[1] = "TITLE";
        columnNames[2] = "LOCATION";
        columnNames[3] = "STARTTIME";
        columnNames[4] = "ENDTIME";
        columnNames[5] = "REM_MINS";
        columnNames[6] = "REM_STATUS";
        columnNames[7] = "EVENT_TONE";
        columnNames[8] = "EVENT_VIB";
        // values
        columnValues[0] = serverId;
        columnValues[1] = title;
        columnValues[2] = location;
        columnValues[3] = startTime;
        columnValues[4] = endTime;
        // The minute value is stored as decimal text, so 15 becomes "15". queryRemindersByTime
        // compares REM_MINS as a long, and queryRemindersSorted orders by it.
        columnValues[5] = "" + rem_mins;
        // An empty REM_STATUS is the value queryRemindersByTime filters on. Saving or re-saving a
        // reminder therefore always makes it eligible to be returned by that query again.
        columnValues[6] = "";
        columnValues[7] = tone;
        columnValues[8] = vib;
        if (save) {
            insertRow("DB_EAS_REMINDER", columnNames, columnValues);
        } else {
            updateInTransaction("SERVERID", serverId, "DB_EAS_REMINDER", columnNames, columnValues);
        }
    }

    public final void updateReminder(String key, long reminderTime) {
        // Forwards the key and the time to markReminderFired on DB_EAS_REMINDER; what changes in
        // the row is decided by that helper.
        markReminderFired("DB_EAS_REMINDER", key, reminderTime);
    }

    /**
     * Moves reminders from one server id to another. Only the SERVERID column is written, so
     * title, times and status stay as they were.
     */
    public final void updateReminderByServerId(String serverId, String newServerId) {
        String[] columnNames = new String[1];
        String[] columnValues = new String[1];

        columnNames[0] = "SERVERID";
        columnValues[0] = newServerId;
        updateInTransaction("SERVERID", serverId, "DB_EAS_REMINDER", columnNames, columnValues);
    }

    public final Cursor queryRemindersSorted(String col, String rem) {
        // Rows are filtered by the col and rem arguments and sorted on REM_MINS.
        return queryOrdered("DB_EAS_REMINDER", col, rem, "REM_MINS");
    }

    public final void deleteReminder(String fieldName, String value) {
        // Deletes every reminder row whose fieldName column equals value; more than one row can
        // match.
        deleteByField("DB_EAS_REMINDER", fieldName, value);
    }

    /**
     * The arguments are two column/value pairs; the DB_EAS_REMINDER rows matching both are deleted.
     */
    public final void updateReminderRecord(String fieldName, String onField, String value, String serverId) {
        deleteByFields("DB_EAS_REMINDER", fieldName, onField, value, serverId);
    }

    /**
     * Sets OFF_TYPE to offType on the DB_EAS_CALENDAR_TEMP rows whose SERVERID is value.
     */
    public final void updateTempCalendarField(String value, String offType) {
        updateOffType("DB_EAS_CALENDAR_TEMP", value, offType);
    }

    /**
     * Only recurring rows (RECUR_TYPE not empty) are returned.
     */
    public final Cursor queryReminders(String tableName) {
        return queryRecurring(tableName);
    }

    /**
     * Each call inserts a new range row; earlier rows are not replaced or removed.
     */
    public final void saveReminderRange(String from, String to) {
        String[] columnNames = new String[2];
        String[] columnValues = new String[2];

        columnNames[0] = "REMINDER_START";
        columnNames[1] = "REMINDER_END";

        columnValues[0] = from;
        columnValues[1] = to;

        insertRow("DB_EAS_CALENDAR_REMINDER_RANGE", columnNames, columnValues);
    }

    /**
     * Sets MAIL_STATUS to "1" on the DB_EAS_CALENDAR_TEMP rows with this SERVERID; no other column
     * changes.
     */
    public final void markMailStatusSent(String serverId) {
        String[] columnNames = new String[1];
        String[] columnValues = new String[1];
        columnNames[0] = "MAIL_STATUS";
        columnValues[0] = "1";
        updateInTransaction("SERVERID", serverId, "DB_EAS_CALENDAR_TEMP", columnNames, columnValues);
    }

    /**
     * One row holding max(clientid) of the table.
     */
    public final Cursor queryExceptionRows(String tableName) {
        return queryMaxClientId(tableName);
    }

    /**
     * Drops the tables rather than emptying them; this class has no statement that recreates them.
     */
    public final void clearCalendarTables() {
        dropTable("DB_EAS_CALENDAR_MAIN");
        dropTable("DB_EAS_CALENDAR_TEMP");
        dropTable("DB_EAS_REMINDER");
        dropTable("DB_EAS_CALENDAR_EXCEPTION");
        dropTable("DB_EAS_CALENDAR_REMINDER_RANGE");
    }

    /**
     * Only reminders whose REM_STATUS is empty and whose REM_MINS equals reminder_time are
     * returned.
     */
    public final Cursor queryRemindersByTime(long reminder_time) {
        return queryRowsByFieldAndLong("DB_EAS_REMINDER", "REM_STATUS", "", "REM_MINS", reminder_time);
    }

    /**
     * Same forwarding as queryRecordsWhere: the table, column and value reach queryRowsByColumn
     * unchanged.
     */
    public final Cursor queryCalendarRecords(String tableName, String col, String rem) {
        return queryRowsByColumn(tableName, col, rem);
    }

    public final Cursor queryRecordsWhere(String tableName, String col, String rem) {
        return queryRowsByColumn(tableName, col, rem);
    }

    /**
     * Returns every row of the given table, with no filter or ordering added here.
     */
    public final Cursor queryCalendarRows(String tableName) {
        return queryAll(tableName);
    }

}
