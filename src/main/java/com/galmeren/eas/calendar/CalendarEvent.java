/*
 * Carries one event's values as text fields whose setters assign without checks and whose getters
 * return the field, so the object holds whatever its last writer put there. The one piece of logic
 * is toMillis, which getStartMillis and getEndMillis call on every read to turn the stored start
 * and end text into epoch milliseconds. Fields fall into three groups: the main event values, the
 * excep-prefixed values of one exception, and carried values. One object may fill any mix of them,
 * and nothing keeps the groups consistent with each other.
 */
package com.galmeren.eas.calendar;

import java.util.Calendar;

/**
 * One calendar event, one of its occurrences, or one exception row. The fields follow the columns
 * of DB_EAS_CALENDAR_MAIN and DB_EAS_CALENDAR_EXCEPTION. Every string starts as "" rather than
 * null. Start and end times are held as text in the form yyyyMMddTHHmmssZ; getStartMillis and
 * getEndMillis read them in the device time zone.
 */
public final class CalendarEvent {

	private String title = "";
	private String serverId = "";
	/**
	 * Kept as text only; toMillis never reads it, so start and end times convert in the device
	 * zone whatever this field holds.
	 */
	private String timeZone = "";
	/**
	 * toMillis reads characters 0 to 7 as the date and 9 to 14 as the time, skipping index 8 and
	 * ignoring anything after index 14, so the T and a trailing Z may be any character; text
	 * shorter than 15 characters converts to 0.
	 */
	private String startTime = "";
	private String endTime = "";
	/** The meeting's global object id as hex (USERID column, UID of its exceptions). */
	private String userId = "";
	private String organizerName = "";
	private String organizerEmail = "";
	/**
	 * Recurrence values are held as text with no parsing here, so an absent value is "" rather
	 * than 0 and any comparison a caller makes is on strings.
	 */
	private String recurType = "";
	private String recurInterval = "";
	private String recurOccurrence = "";
	private String recurDayOfWeek = "";
	private String recurDayInMonth = "";
	private String recurInstance = "";
	private String recurMonth = "";
	private String recurUntil = "";
	/**
	 * Text like the rest; getStartMillis does not look at it, so an all-day event converts the
	 * same way as a timed one.
	 */
	private String allDay = "";
	/** Minutes before the start; "" when the event has no reminder. */
	private String reminder = "";
	private String meetingStatus = "";
	private String location = "";
	/** The DtStamp of the event. */
	private String timestamp = "";
	private String notes = "";
	private String sensitivity = "";
	private String busyStatus = "";
	private String attendees = "";
	/** Pending change of a local event: 1 add, 2 update, 0 none. */
	private String eventStatus = "";
	private String editable = "";
	private String eventTone = "";
	private String eventVib = "";
	private String categories = "";
	/**
	 * Separate from the excep-prefixed fields; setting this does not change them, and setting them
	 * does not change this.
	 */
	private String exceptions = "";
	/** 0 until the meeting request of a new meeting has been mailed. */
	private int mailStatus = 0;
	/** "T" when the notes came truncated from the server and must be fetched before an edit. */
	private String notesFlag = "";

	/**
	 * The excep fields describe one exception and sit beside the main fields in the same object;
	 * nothing here ties them to startTime or endTime.
	 */
	private String excepDeleted = "";
	/** Start of the occurrence that the exception replaces or deletes. */
	private String excepDelStart = "";
	private String excepDtstamp = "";
	/**
	 * Not converted by getStartMillis or getEndMillis, which read only startTime and endTime; a
	 * caller needing milliseconds for an exception must convert this text itself.
	 */
	private String excepStartTime = "";
	private String excepSubject = "";
	private String excepLocation = "";
	private String excepEndTime = "";
	private String excepBody = "";
	private String excepAllDay = "";
	private String excepBusy = "";
	private String excepReminder = "";
	private String excepSensitivity = "";

	// Values that the sync parser and the recurrence expander carry along; nothing stores them.
	private String alarm = "";
	private String syncId = "";
	private String id = "";
	private String hint = "";
	private String dirty = "";
	private String recurringFlag = "";
	private String recurrencePattern = "";
	private String attachments = "";
	private String eventId = "";
	private String calendarId = "";
	private String responseType = "";
	private String bodyType = "";
	private String deletedFlag = "";
	private String recurrenceRule = "";
	private String originalStartTime = "";
	private String accountName = "";
	private String lastModified = "";
	private String color = "";
	private String alarmFlag = "";
	/** Server id of the calendar folder the event syncs with; "" when no folder is known. */
	private String folderId = "";

	/**
	 * Reads yyyyMMddTHHmmss in the device time zone, with the milliseconds zeroed; text that is
	 * too short or not numeric gives 0.
	 */
	private static long toMillis(String time) {
		// Null text ends here too, through the NullPointerException of substring, and also gives
		// 0; since 0 is also the epoch itself, a caller cannot tell bad text from 1970-01-01 00:00
		// UTC by the result alone.
		try {
			// getInstance gives a lenient calendar in the device's default zone holding the
			// current moment; the next set replaces every field except the milliseconds.
			Calendar calendar = Calendar.getInstance();
			// Month is shifted by one because Calendar counts months from 0. Example:
			// "20240315T093000Z" gives year 2024, month 2 (March), day 15, 09:30:00; the T at
			// index 8 and the Z at index 15 are never read. Because the calendar is lenient,
			// out-of-range parts roll over rather than fail: month 13 in "20241301T000000Z"
			// becomes January 2025.
			calendar.set(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6)) - 1,
					Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(9, 11)),
					Integer.parseInt(time.substring(11, 13)), Integer.parseInt(time.substring(13, 15)));
			// Without this, the milliseconds of the moment getInstance was called would remain, so
			// two conversions of the same text could differ by up to 999 and equal times would
			// compare unequal.
			calendar.set(Calendar.MILLISECOND, 0);
			// Epoch milliseconds, so 09:30 read on a device at UTC+1 yields the instant 08:30 UTC.
			return calendar.getTimeInMillis();
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Recomputed from the text on each call with no caching, so a setStartTime is seen at once; an
	 * empty startTime returns 0.
	 */
	public final long getStartMillis() { return toMillis(startTime); }
	/**
	 * Same conversion as the start; nothing checks that the end falls after the start, so a caller
	 * subtracting the two can get a negative duration.
	 */
	public final long getEndMillis() { return toMillis(endTime); }

	public final String getTitle() { return title; }
	public final void setTitle(String title) { this.title = title; }
	public final String getServerId() { return serverId; }
	public final void setServerId(String serverId) { this.serverId = serverId; }
	public final String getTimeZone() { return timeZone; }
	public final void setTimeZone(String timeZone) { this.timeZone = timeZone; }
	public final String getStartTime() { return startTime; }
	/**
	 * Stored unchecked; text not in the form getStartMillis expects is only noticed later, when
	 * that method returns 0.
	 */
	public final void setStartTime(String startTime) { this.startTime = startTime; }
	public final String getEndTime() { return endTime; }
	public final void setEndTime(String endTime) { this.endTime = endTime; }
	public final String getUserId() { return userId; }
	public final void setUserId(String userId) { this.userId = userId; }
	public final String getOrganizerName() { return organizerName; }
	public final void setOrganizerName(String organizerName) { this.organizerName = organizerName; }
	public final String getOrganizerEmail() { return organizerEmail; }
	public final void setOrganizerEmail(String organizerEmail) { this.organizerEmail = organizerEmail; }
	public final String getRecurType() { return recurType; }
	public final void setRecurType(String recurType) { this.recurType = recurType; }
	public final String getRecurInterval() { return recurInterval; }
	public final void setRecurInterval(String recurInterval) { this.recurInterval = recurInterval; }
	public final String getRecurOccurrence() { return recurOccurrence; }
	public final void setRecurOccurrence(String recurOccurrence) { this.recurOccurrence = recurOccurrence; }
	public final String getRecurDayOfWeek() { return recurDayOfWeek; }
	public final void setRecurDayOfWeek(String recurDayOfWeek) { this.recurDayOfWeek = recurDayOfWeek; }
	public final String getRecurDayInMonth() { return recurDayInMonth; }
	public final void setRecurDayInMonth(String recurDayInMonth) { this.recurDayInMonth = recurDayInMonth; }
	public final String getRecurInstance() { return recurInstance; }
	public final void setRecurInstance(String recurInstance) { this.recurInstance = recurInstance; }
	public final String getRecurMonth() { return recurMonth; }
	public final void setRecurMonth(String recurMonth) { this.recurMonth = recurMonth; }
	public final String getRecurUntil() { return recurUntil; }
	public final void setRecurUntil(String recurUntil) { this.recurUntil = recurUntil; }
	public final String getAllDay() { return allDay; }
	public final void setAllDay(String allDay) { this.allDay = allDay; }
	public final String getReminder() { return reminder; }
	public final void setReminder(String reminder) { this.reminder = reminder; }
	public final String getMeetingStatus() { return meetingStatus; }
	public final void setMeetingStatus(String meetingStatus) { this.meetingStatus = meetingStatus; }
	public final String getLocation() { return location; }
	public final void setLocation(String location) { this.location = location; }
	public final String getTimestamp() { return timestamp; }
	public final void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public final String getNotes() { return notes; }
	public final void setNotes(String notes) { this.notes = notes; }
	public final String getSensitivity() { return sensitivity; }
	public final void setSensitivity(String sensitivity) { this.sensitivity = sensitivity; }
	public final String getBusyStatus() { return busyStatus; }
	public final void setBusyStatus(String busyStatus) { this.busyStatus = busyStatus; }
	public final String getAttendees() { return attendees; }
	public final void setAttendees(String attendees) { this.attendees = attendees; }
	public final String getEventStatus() { return eventStatus; }
	public final void setEventStatus(String eventStatus) { this.eventStatus = eventStatus; }
	public final String getEditable() { return editable; }
	public final void setEditable(String editable) { this.editable = editable; }
	public final String getEventTone() { return eventTone; }
	public final String getEventVib() { return eventVib; }
	public final void setEventTone(String eventTone) { this.eventTone = eventTone; }
	public final void setEventVib(String eventVib) { this.eventVib = eventVib; }
	public final String getCategories() { return categories; }
	public final void setCategories(String categories) { this.categories = categories; }
	public final String getExceptions() { return exceptions; }
	public final void setExceptions(String exceptions) { this.exceptions = exceptions; }
	public final int getMailStatus() { return mailStatus; }
	public final void setMailStatus(int mailStatus) { this.mailStatus = mailStatus; }
	public final String getNotesFlag() { return notesFlag; }
	public final void setNotesFlag(String notesFlag) { this.notesFlag = notesFlag; }

	public final String getExcepDeleted() { return excepDeleted; }
	public final void setExcepDeleted(String excepDeleted) { this.excepDeleted = excepDeleted; }
	public final String getExcepDelStart() { return excepDelStart; }
	public final void setExcepDelStart(String excepDelStart) { this.excepDelStart = excepDelStart; }
	public final String getExcepDtstamp() { return excepDtstamp; }
	public final void setExcepDtstamp(String excepDtstamp) { this.excepDtstamp = excepDtstamp; }
	public final String getExcepStartTime() { return excepStartTime; }
	public final void setExcepStartTime(String excepStartTime) { this.excepStartTime = excepStartTime; }
	public final String getExcepSubject() { return excepSubject; }
	public final void setExcepSubject(String excepSubject) { this.excepSubject = excepSubject; }
	public final String getExcepLocation() { return excepLocation; }
	public final void setExcepLocation(String excepLocation) { this.excepLocation = excepLocation; }
	public final String getExcepEndTime() { return excepEndTime; }
	public final void setExcepEndTime(String excepEndTime) { this.excepEndTime = excepEndTime; }
	public final String getExcepBody() { return excepBody; }
	public final void setExcepBody(String excepBody) { this.excepBody = excepBody; }
	public final String getExcepAllDay() { return excepAllDay; }
	public final void setExcepAllDay(String excepAllDay) { this.excepAllDay = excepAllDay; }
	public final String getExcepBusy() { return excepBusy; }
	public final void setExcepBusy(String excepBusy) { this.excepBusy = excepBusy; }
	public final String getExcepReminder() { return excepReminder; }
	public final void setExcepReminder(String excepReminder) { this.excepReminder = excepReminder; }
	public final String getExcepSensitivity() { return excepSensitivity; }
	public final void setExcepSensitivity(String excepSensitivity) { this.excepSensitivity = excepSensitivity; }

	public final String getAlarm() { return alarm; }
	public final void setAlarm(String alarm) { this.alarm = alarm; }
	public final String getSyncId() { return syncId; }
	public final void setSyncId(String syncId) { this.syncId = syncId; }
	public final void setId(String id) { this.id = id; }
	public final void setHint(String hint) { this.hint = hint; }
	public final void setDirty(String dirty) { this.dirty = dirty; }
	public final void setRecurringFlag(String recurringFlag) { this.recurringFlag = recurringFlag; }
	public final void setRecurrencePattern(String recurrencePattern) { this.recurrencePattern = recurrencePattern; }
	public final void setAttachments(String attachments) { this.attachments = attachments; }
	public final String getEventId() { return eventId; }
	public final void setEventId(String eventId) { this.eventId = eventId; }
	public final String getCalendarId() { return calendarId; }
	public final void setCalendarId(String calendarId) { this.calendarId = calendarId; }
	public final String getResponseType() { return responseType; }
	public final void setResponseType(String responseType) { this.responseType = responseType; }
	public final String getBodyType() { return bodyType; }
	public final void setBodyType(String bodyType) { this.bodyType = bodyType; }
	public final String getDeletedFlag() { return deletedFlag; }
	public final void setDeletedFlag(String deletedFlag) { this.deletedFlag = deletedFlag; }
	public final String getRecurrenceRule() { return recurrenceRule; }
	public final void setRecurrenceRule(String recurrenceRule) { this.recurrenceRule = recurrenceRule; }
	public final String getOriginalStartTime() { return originalStartTime; }
	public final void setOriginalStartTime(String originalStartTime) { this.originalStartTime = originalStartTime; }
	public final String getAccountName() { return accountName; }
	public final void setAccountName(String accountName) { this.accountName = accountName; }
	public final String getLastModified() { return lastModified; }
	public final void setLastModified(String lastModified) { this.lastModified = lastModified; }
	public final String getColor() { return color; }
	public final void setColor(String color) { this.color = color; }
	public final String getAlarmFlag() { return alarmFlag; }
	public final void setAlarmFlag(String alarmFlag) { this.alarmFlag = alarmFlag; }
	public final String getFolderId() { return folderId; }
	public final void setFolderId(String folderId) { this.folderId = folderId; }
}
