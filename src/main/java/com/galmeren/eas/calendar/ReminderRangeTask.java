/*
 * Rebuilds every event's reminders for a fresh range on a worker thread started by
 * AccountCache.refreshReminderRange. It first clears the stored range, so the first scheduleEvent
 * call finds no range row and builds a new one from today's date, which later events then reuse.
 * For each row of the main calendar table it fills a CalendarEvent, removes the reminders stored
 * for its server id and passes it to scheduleEvent, which expands the occurrences and saves their
 * reminders. The loop keeps its state in the owner's cursor and currentEvent fields rather than in
 * locals.
 */
package com.galmeren.eas.calendar;

import com.galmeren.eas.database.CalendarDb;

/**
 * Worker task that rebuilds the reminders of all calendar events for a new
 * reminder range.
 */
final class ReminderRangeTask implements Runnable {

    /**
     * The cache whose fields and synchronized methods the loop uses.
     */
    final AccountCache owner;

    ReminderRangeTask(AccountCache owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Uses the static context set by AccountCache.getInstance, so getInstance must have run
        // before this task.
        CalendarDb db = new CalendarDb(AccountCache.appContext);
        try {
            // Emptying the range table makes scheduleEvent call saveReminderRange on the first
            // event, so the new range starts from today.
            db.clearTable("DB_EAS_CALENDAR_REMINDER_RANGE");

            // Each row read here is one event to reschedule; an empty result leaves nothing to do,
            // with the range table already cleared.
            owner.cursor = db.queryReminders("DB_EAS_CALENDAR_MAIN");
            if (owner.cursor.moveToFirst()) {
                // For each row: fill a new event, drop its stored reminders, then expand and save
                // them again, so the reminders rebuilt for the new range are the ones left for
                // that server id.
                do {
                    //Create the event container
                    owner.currentEvent = new CalendarEvent();

                    //Fill the event container
                    owner.currentEvent.setTitle(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("TITLE")));

                    // The server id is the key for both the reminder removal and the exception
                    // matching in scheduleEvent.
                    owner.currentEvent.setServerId(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("SERVERID")));

                    owner.currentEvent.setTimeZone(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("TIMEZONE")));

                    // Start and end are kept as raw strings here; scheduleEvent rewrites them from
                    // getStartMillis and getEndMillis.
                    owner.currentEvent.setStartTime(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("STARTTIME")));

                    owner.currentEvent.setUserId(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("USERID")));

                    owner.currentEvent.setOrganizerName(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("ORGANIZER_NAME")));

                    owner.currentEvent.setOrganizerEmail(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));

                    owner.currentEvent.setEndTime(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("ENDTIME")));

                    // The recurrence columns travel with the event into
                    // EventRecurrence.getOccurrences inside scheduleEvent.
                    owner.currentEvent.setRecurType(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_TYPE")));
                    //Get recurInterval
                    owner.currentEvent.setRecurInterval(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));

                    //Get recurOccurrence
                    owner.currentEvent.setRecurOccurrence(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));

                    owner.currentEvent.setRecurDayOfWeek(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));

                    //Get recurDayInMonth
                    owner.currentEvent.setRecurDayInMonth(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));

                    //Get recurInstance
                    owner.currentEvent.setRecurInstance(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));

                    //Get recurMonth
                    owner.currentEvent.setRecurMonth(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_MONTH")));

                    //Get recurUntil
                    owner.currentEvent.setRecurUntil(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("RECUR_UNTIL")));

                    // ALL_DAY and MEETING_STATUS are integer columns turned into their decimal
                    // text, so 1 becomes "1".
                    owner.currentEvent.setAllDay(Integer.toString(
                            owner.cursor.getInt(owner.cursor.getColumnIndexOrThrow("ALL_DAY"))));

                    // An empty reminder makes scheduleEvent skip every occurrence; otherwise
                    // saveReminder parses it as minutes, so "10" puts each alert 600000 ms before
                    // its start.
                    owner.currentEvent.setReminder(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("REMINDER")));

                    //Get meeting status
                    owner.currentEvent.setMeetingStatus(Integer.toString(
                            owner.cursor.getInt(owner.cursor.getColumnIndexOrThrow("MEETING_STATUS"))));
                    owner.currentEvent.setAttendees(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("ATTENDEES")));
                    owner.currentEvent.setLocation(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("LOCATION")));
                    owner.currentEvent.setTimestamp(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("TIMESTAMP")));
                    owner.currentEvent.setNotes(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("NOTES")));
                    owner.currentEvent.setSensitivity(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("SENSITIVITY")));
                    owner.currentEvent.setBusyStatus(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("BUSY_STATUS")));
                    owner.currentEvent.setEventStatus(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("EVENT_STATUS")));
                    owner.currentEvent.setEditable(owner.cursor.getString(
                            owner.cursor.getColumnIndexOrThrow("EDITABLE")));

                    //Remove any existing reminder of this event
                    owner.removeReminder(owner.currentEvent.getServerId());

                    //Expand the occurrences and save their reminders
                    owner.scheduleEvent(owner.currentEvent);
                    //Clean up
                    owner.currentEvent = null;

                } while (owner.cursor.moveToNext());
            }

        } catch (Exception e) {
            // An error from any row ends the loop and is only logged, so later rows are not
            // rescheduled; errors inside scheduleEvent or removeReminder are caught there and do
            // not reach this point.
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
