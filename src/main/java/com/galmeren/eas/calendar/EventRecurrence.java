/*
 * Expands a recurring calendar event into its occurrences between two date strings. getOccurrences
 * parses the event's recurrence fields into int fields. It derives recurEndDate, the last allowed
 * start, from the until text, from the occurrence count or from the range end. It then replaces
 * the start through advanceByInterval or rollToDate with rangeStart, and hands off to the daily,
 * weekly, monthly or yearly expander chosen by recurType. Each expander builds new CalendarEvent
 * objects holding the event's field values with shifted start and end strings, then trims its
 * buffer to the count found. Date arithmetic goes through EasTimeZoneHelper, and the working state
 * sits in instance fields that reset clears after each call.
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.prefs.SyncSchedules;

import java.util.Vector;

/**
 * Every working value, from the parsed rule to the loop cursors, is an instance field shared by
 * getOccurrences and its helpers. One instance must therefore not run two getOccurrences calls at
 * once, and the helpers depend on getOccurrences filling those fields first.
 */
public final class EventRecurrence {

	StringBuffer sb = null;
	/**
	 * Day name of searchDate in the weekly scans; read after the weekday loop to end the week once
	 * weekNames[6] is reached, and set back to null after each day.
	 */
	String tempDay = null;
	
	/**
	 * Event length in milliseconds (end millis minus start millis); added to each occurrence start
	 * to build its end string.
	 */
	long duration = 0 ;
	/**
	 * Caller's range bounds, compared as strings against candidate starts; rangeEnd also becomes
	 * recurEndDate when the rule has neither an until date nor an occurrence count.
	 */
	String rangeStart = null;
	String rangeEnd = null;
	/**
	 * Event start formatted with its zone, passed as the first argument to adjustWeekMask.
	 */
	String startKey = null;

	Context context;
	/**
	 * The context is used only to obtain EasTimeZoneHelper instances.
	 */
	public EventRecurrence(Context context) {
		this.context = context;
	}

	/**
	 * Clears the working state.
	 */
	public final void reset() {
		// Restores every working field to its declared initial value, with -1 marking the rule
		// numbers as absent. results and context are left alone, so getOccurrences can reset and
		// still return results.
		loopCount = 0;
		resultCount = 0;
		baseTime = 0;
		startDate = null;
		endDate = null;
		recurEndDate = null;
		untilText = null;
		weekdays = null;
		recurType = -1;
		interval = -1;
		flags = -1;
		dayPattern = -1;
		spanDays = -1;
		monthDay = -1;
		occurrences = -1;
		maxSteps = 0;
		lastIndex = 0;
		weekdayCount = 0;
		sb = null;
		cursorDate = null;
		cursorEnd = null;
		matched = false;
		searchDate = null;
		tempDay = null;
		periodStart = null;
		tempCount = 0;
		dayIndex = 0;
		dayCounter = 0;
		duration = 0 ;
		rangeStart = null;
		rangeEnd = null;
		startKey = null;
	}

	// Returns the occurrences of the event that fall between the given range dates.
	/**
	 * getOccurrences method
	 * 
	 * @param  event -- Event object
	 * @param  startDate -- startDate String
	 * @param  endDate -- endDate String
	 */
	public final CalendarEvent[] getOccurrences(CalendarEvent event, String startDate, String endDate) {
		// Any exception, such as a number that fails to parse, is caught at the end. The state is
		// then cleared and the method returns null.
		try {
		// Every bound check below compares these with String.compareTo, so they must share one
		// fixed-width format with the event's start and end strings for string order to match time
		// order.
		rangeStart = startDate;
		rangeEnd = endDate; 

		// recurType must parse; a missing or non-numeric value throws and ends in the null return.
		// The optional numbers below stay at -1 when their strings are empty.
		recurType = Integer.parseInt(event.getRecurType());
		if (!event.getRecurInterval().equals("")) {
			interval = Integer.parseInt(event.getRecurInterval());			
		}	
		// The day-of-week mask is parsed, adjusted by adjustWeekMask against the start formatted
		// in the event's zone, and turned into the weekdays name list. With an empty mask weekdays
		// stays null, so a weekly rule fails on weekdays.size() and the method returns null.
		if(!event.getRecurDayOfWeek().equals("")) {	

			flags = Integer.parseInt(event.getRecurDayOfWeek());			
	
			startKey = EasTimeZoneHelper.getInstance(context).formatWithZone(event.getStartMillis(),true);

			flags = EasTimeZoneHelper.getInstance(context).adjustWeekMask(startKey,event.getTimeZone(),flags);

			weekdays = EasTimeZoneHelper.getInstance(context).weekMaskToNames(flags);

			EasTimeZoneHelper.getInstance(context).resetDstFlags();
		}
		
		if (!event.getRecurDayInMonth().equals("")) {
			dayPattern = Integer.parseInt(event.getRecurDayInMonth());			
		}
		
		if (!event.getRecurMonth().equals("")) {
			spanDays = Integer.parseInt(event.getRecurMonth());			
		}
		
		if (!event.getRecurInstance().equals("")) {
			monthDay = Integer.parseInt(event.getRecurInstance());			
		}
		
		if (!event.getRecurOccurrence().equals("")) {
			occurrences = Integer.parseInt(event.getRecurOccurrence());			
		}
		// Raises the -1 default and any zero or negative value to 1. With 0 or less the weekly
		// loops, which step i by interval, would never end, and with 0 expandMonthly's dayIndex %
		// interval would throw.
		if (interval < 1) {
			interval = 1;
		}
		// Base time
		this.startDate = event.getStartTime();
		this.endDate = event.getEndTime();
		// duration comes from the millis fields, while startDate and endDate are the string forms;
		// each later end is rebuilt as a parsed start plus duration.
		this.duration = event.getEndMillis()-event.getStartMillis();
		// Only an occurrence count combined with a recurType the switch below does not handle
		// leaves this empty.
		recurEndDate = "";
		// Read-in parameters
		untilText = event.getRecurUntil();
		
		String calTimeZone = event.getTimeZone();
		// An exception from decodeTimeZoneData is swallowed here, so a bad zone string does not
		// abort the expansion.
		try {

			EasTimeZoneHelper.getInstance(context).decodeTimeZoneData(calTimeZone);		
		} catch(Exception e) {

		}		
		EasTimeZoneHelper tzHelper = EasTimeZoneHelper.getInstance(context);
		// timeZoneFields is loaded through loadTimeZoneIndex only when still null. Its elements 0
		// and 10 are then parsed as the helper's bias and daylightBias, and a non-numeric entry
		// aborts with null.
		if (SyncSchedules.timeZoneFields == null) {
			tzHelper.loadTimeZoneIndex();
		}
		tzHelper.bias = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(0).toString().trim());
		tzHelper.daylightBias = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(10).toString().trim());

		// Compute "recur_endDate"
		if(!untilText.equals("")) {
			long baseTime  =  EasTimeZoneHelper.getInstance(context).parseLocalDateTime(untilText);
			recurEndDate = EasTimeZoneHelper.getInstance(context).formatWithZone(baseTime,false);
		}
		else if (occurrences != -1) {

				switch (recurType) {
				case 0: // daily
					recurEndDate = EasTimeZoneHelper.getInstance(context).addDaysToDate(this.startDate, (this.occurrences - 1)*interval,true);
					break;
				case 1: // weekly
					// i runs 0, interval, 2 * interval and so on while below 27, so interval 1
					// scans 27 week periods and interval 2 scans 14.
					maxSteps = 27; // look-ahead limit, stepped by the interval
					// cursorDate is used to keep track of the date regardless of look-ahead limits
					// cursorEnd is used to keep track of the end date (if different than start date)
					cursorDate = this.startDate;
					cursorEnd = this.endDate;
		            long baseTime1 = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(cursorEnd);
					long duration1 =  baseTime1 - EasTimeZoneHelper.getInstance(context).parseLocalDateTime(cursorDate);
					periodStart = EasTimeZoneHelper.getInstance(context).dayNameOf(cursorDate);
					dayIndex = EasTimeZoneHelper.getInstance(context).weekdayIndex(EasTimeZoneHelper.getInstance(context).dayNameOf(cursorDate));										

					// The scan begins at periodStart, which is cursorDate shifted through
					// addDaysToDate by dayIndex - 1 days with its flag false. cursorEnd is then
					// set to keep the same distance from periodStart as endDate has from
					// startDate.
					periodStart = EasTimeZoneHelper.getInstance(context).addDaysToDate(cursorDate,dayIndex-1,false);
					long duration2 = duration1 + EasTimeZoneHelper.getInstance(context).parseLocalDateTime(periodStart);
					cursorEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(duration2);
			        searchDate = periodStart;
					// resultCount starts at 1 so it exceeds occurrences right after the last
					// wanted match. With occurrences 3 it reaches 4 after the third match, the
					// loops stop, and recurEndDate holds that third date.
					resultCount = 1;
					weekdayCount = weekdays.size();
					// If no day ever matches, recurEndDate stays at periodStart.
					recurEndDate = periodStart;
					for (int i = 0; i < maxSteps && resultCount <= occurrences; i = i + interval) {
						// days of week loop
						dayCounter = 0;
						while (dayCounter < 7) {
							// weekdays loop
							matched = false;
							// Tests each weekday name against searchDate's day name; the first
							// match that passes the start check is counted and ends this loop.
							for (int j = 0; j < weekdayCount; j++) {
								tempDay = EasTimeZoneHelper.getInstance(context).dayNameOf(searchDate);
								if (resultCount > occurrences) {
									break;
								}
								if (weekdays.elementAt(j).toString().trim().equals(tempDay)) {

									matched = true;
									// A match on weekNames[6] sets dayCounter to 7, so the day
									// loop stops after this day and the scan moves to the next
									// week period.
									if (tempDay.equals(EasTimeZoneHelper.getInstance(context).weekNames[6])){
										dayCounter = 7;
									}
								}

								// look for first date on or after event start
								if (matched == true) {
									// Days before the event's own start, compared as strings, are
									// not counted.
									if (event.getStartTime().compareTo(searchDate)<=0) {
										matched = true;
									}
									else {
										matched = false;
									}
								}

								if (matched == true) {

									matched = false;

									recurEndDate = searchDate;

									resultCount = resultCount + 1;
									break;
								}
							}
							// check next days of current week
							searchDate = EasTimeZoneHelper.getInstance(context).addDaysToDate(searchDate,1,true);

							EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(searchDate) + duration);
							dayCounter++;
							// Reaching weekNames[6] ends the week even without a match. With an
							// empty weekdays list tempDay is still null here, and the call throws,
							// which the outer catch turns into a null result.
							if (tempDay.equals(EasTimeZoneHelper.getInstance(context).weekNames[6])){
								dayCounter = 7;
							}
							tempDay = null;
						}
						// check next week(s)
						periodStart = EasTimeZoneHelper.getInstance(context).addDaysToDate(periodStart, (this.interval * 7), true);
						cursorEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(periodStart) + duration);
						searchDate = periodStart;
					}

					break;
				// Types 2 and 3 share the monthly path and types 5 and 6 the yearly path; they
				// differ only in the flag passed to computeEndDate.
				case 2: // monthly
					computeEndDate(true);
					break;
				case 3: // monthly
					computeEndDate(true);
					break;
				case 5: // yearly
					computeEndDate(false);
					break;
				case 6: // yearly
					computeEndDate(false);
					break;
				default:
					break;
				}
			EasTimeZoneHelper.getInstance(context).resetDstFlags();
		}
		else {
			// With no until date and no count the series is open-ended, and only the requested
			// range bounds it.
			recurEndDate = rangeEnd;
		}
	
		String e1 = "recur_EndDate:::"+recurEndDate+" occurence::"+occurrences+" event.getTitle():"+event.getTitle();
		String e2 = "recursiveType:::"+recurType+" title::"+event.getTitle();
		// Before expansion the start is replaced using rangeStart: through advanceByInterval for
		// daily and weekly rules (type code 0 or 1), or rollToDate for monthly (flag true) and
		// yearly (flag false) rules. endDate is then rebuilt as that start plus duration.
		switch (recurType) {
		case 0:
			this.startDate = EasTimeZoneHelper.getInstance(context).advanceByInterval(this.startDate,this.interval,0,rangeStart);
			this.endDate = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(this.startDate) + duration);
			results = expandDaily(event);
			break;

		case 1:
			this.startDate = EasTimeZoneHelper.getInstance(context).advanceByInterval(this.startDate,this.interval,1,rangeStart);
			this.endDate = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(this.startDate) + duration);
			results = expandWeekly(event);
			break;

		case 2:
			this.startDate = EasTimeZoneHelper.getInstance(context).rollToDate(this.startDate,this.interval,this.dayPattern,this.monthDay,weekdays,true,rangeStart);
			this.endDate = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(this.startDate) + duration);
			results = expandMonthly(event);
			break;

		case 3:
			this.startDate = EasTimeZoneHelper.getInstance(context).rollToDate(this.startDate,this.interval,this.dayPattern,this.monthDay,weekdays,true,rangeStart);
			this.endDate = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(this.startDate) + duration);
			results = expandMonthly(event);
			break;

		case 5:
			this.startDate = EasTimeZoneHelper.getInstance(context).rollToDate(this.startDate,this.interval,this.dayPattern,this.monthDay,weekdays,false,rangeStart);
			this.endDate = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(this.startDate) + duration);
			results = expandYearly(event);
			break;

		case 6:
			this.startDate = EasTimeZoneHelper.getInstance(context).rollToDate(this.startDate,this.interval,this.dayPattern,this.monthDay,weekdays,false,rangeStart);
			this.endDate = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(this.startDate) + duration);
			results = expandYearly(event);
			break;

		// No expander runs for other recurType values such as 4.
		default:
			break;
		}
		// Clearing here leaves the results field intact for the return below.
		reset();

		} catch(Exception ex) {
			ex.printStackTrace();
			// Any failure, including a NumberFormatException from the parses above or a
			// NullPointerException from a null weekdays list, ends with null and cleared state.
			results = null;
			reset();
		}
		return results;
	
	
	}
	
	/**
	 * expandDaily helper method
	 * 
	 * @param  occurrenceVal -- Event object
	 */
	private CalendarEvent[] expandDaily(CalendarEvent occurrenceVal) { 
		int i=0;
		boolean includeNext = false;
		// Room for 190 occurrences. loopCount rises only when an occurrence is added, so skipped
		// days do not use up slots.
		CalendarEvent[] buffer = new CalendarEvent[190];
		loopCount = 0;
		CalendarEvent recurVal;
		resultCount = 0;
		// cursorDate and cursorEnd walk forward from the start and end that getOccurrences already
		// replaced.
		cursorDate = startDate;
		cursorEnd = endDate;
		while (loopCount < 190 ) {
			// Each occurrence is a new object carrying the event's field values with its own start
			// and end strings.
			recurVal = new CalendarEvent();
			recurVal.setEventId(occurrenceVal.getEventId());
			recurVal.setServerId(occurrenceVal.getServerId());
			recurVal.setCalendarId(occurrenceVal.getCalendarId());
			recurVal.setUserId(occurrenceVal.getUserId());
			recurVal.setLocation(occurrenceVal.getLocation());
			recurVal.setNotes(occurrenceVal.getNotes());
			recurVal.setOrganizerName(occurrenceVal.getOrganizerName());
			recurVal.setOrganizerEmail(occurrenceVal.getOrganizerEmail());
			recurVal.setAttendees(occurrenceVal.getAttendees());
			recurVal.setCategories(occurrenceVal.getCategories());
			recurVal.setAllDay(occurrenceVal.getAllDay());
			recurVal.setBusyStatus(occurrenceVal.getBusyStatus());
			recurVal.setSensitivity(occurrenceVal.getSensitivity());
			recurVal.setReminder(occurrenceVal.getReminder());
			recurVal.setMeetingStatus(occurrenceVal.getMeetingStatus());
			recurVal.setResponseType(occurrenceVal.getResponseType());
			recurVal.setTimestamp(occurrenceVal.getTimestamp());
			recurVal.setBodyType(occurrenceVal.getBodyType());
			recurVal.setExceptions(occurrenceVal.getExceptions());
			recurVal.setDeletedFlag(occurrenceVal.getDeletedFlag());
			recurVal.setEventStatus(occurrenceVal.getEventStatus());
			recurVal.setRecurDayInMonth(occurrenceVal.getRecurDayInMonth());
			recurVal.setRecurDayOfWeek(occurrenceVal.getRecurDayOfWeek());
			recurVal.setRecurInstance(occurrenceVal.getRecurInstance());
			recurVal.setRecurInterval(occurrenceVal.getRecurInterval());
			recurVal.setRecurMonth(occurrenceVal.getRecurMonth());
			recurVal.setRecurOccurrence(occurrenceVal.getRecurOccurrence());
			recurVal.setRecurType(occurrenceVal.getRecurType());
			recurVal.setRecurUntil(occurrenceVal.getRecurUntil());
			recurVal.setRecurrenceRule(occurrenceVal.getRecurrenceRule());
			recurVal.setOriginalStartTime(occurrenceVal.getOriginalStartTime());
			recurVal.setAccountName(occurrenceVal.getAccountName());
			recurVal.setLastModified(occurrenceVal.getLastModified());
			recurVal.setTimeZone(occurrenceVal.getTimeZone());
			recurVal.setTitle(occurrenceVal.getTitle());
			recurVal.setColor(occurrenceVal.getColor());
			recurVal.setAlarmFlag(occurrenceVal.getAlarmFlag());

			recurVal.setStartTime(cursorDate);
			recurVal.setEndTime(cursorEnd);

			// Stops at the first start past recurEndDate or rangeEnd; rangeStart is not checked in
			// this loop.
			if (recurEndDate.compareTo(cursorDate)>=0 &&
			    rangeEnd.compareTo(cursorDate)>=0) {
            	// For the adjusted mask 62, described as Monday to Friday, days whose
            	// weekdayNumber is 1 or 7 are skipped; any other mask includes every stepped day.
            	switch(flags) {
            	case 62: // Monday to Friday
    				dayIndex = EasTimeZoneHelper.getInstance(context).weekdayNumber(cursorDate);
     				if (dayIndex==1 || dayIndex==7) {
        					includeNext = false;
     				}
     				else {
     					includeNext = true;
     				}
            		break;
            	default:
            		includeNext = true;
            		break;
            	}
            	if (includeNext) {
	                buffer[resultCount]= recurVal;
	                resultCount++;
	                loopCount++;
            	}
			}
			else {
				break;
			}
			
			// Steps interval days and rebuilds the end as the new start plus duration.
			cursorDate = EasTimeZoneHelper.getInstance(context).addDaysToDate(cursorDate,this.interval,true);						
			long duration3 = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(cursorDate) + duration;
			cursorEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(duration3);
		} // end of while loop

		// need to shorten the array, since we created it larger than it needs to be
		if (occurrences > 0 && resultCount > occurrences) {
			resultCount = occurrences;
			lastIndex = resultCount;
		}
		// Copies the filled prefix into an exact-size array, so an empty range yields an empty
		// array, not null.
		CalendarEvent[] result= new CalendarEvent[resultCount];
		
		for(i = 0; i < resultCount; i++){
			result[i] = buffer[i];
		}
		
		return result;
	}

	/**
	 * expandWeekly helper method
	 * 
	 * @param  occurrenceVal -- Event object
	 */
	private CalendarEvent[] expandWeekly(CalendarEvent occurrenceVal) { 
		int i=0;

		// 190 slots cover the largest possible result: 27 week periods with all 7 days matching is
		// 189 occurrences.
		CalendarEvent[] buffer = new CalendarEvent[190];
		loopCount = 0;
		resultCount = 0;
		// Uses the same week-stepping cap as the end-date scan in getOccurrences.
		maxSteps=27; // look-ahead limit, stepped by the interval
		// cursorDate is used to keep track of the date regardless of look-ahead limits
		// cursorEnd is used to keep track of the end date (if different than start date)
		cursorDate = startDate;
		cursorEnd = endDate;
		long baseTime1 = EasTimeZoneHelper.getInstance(context).parseLocalDateTime(cursorEnd);
		long duration1 =  baseTime1 - EasTimeZoneHelper.getInstance(context).parseLocalDateTime(cursorDate);

		periodStart = EasTimeZoneHelper.getInstance(context).dayNameOf(cursorDate);
		dayIndex = EasTimeZoneHelper.getInstance(context).weekdayIndex(EasTimeZoneHelper.getInstance(context).dayNameOf(cursorDate));
		
		// Uses the same period alignment as in getOccurrences: periodStart is where the first
		// week's scan starts, and searchDate walks day by day from it.
		periodStart = EasTimeZoneHelper.getInstance(context).addDaysToDate(cursorDate,dayIndex-1,false);
		long duration2 = duration1 + EasTimeZoneHelper.getInstance(context).parseLocalDateTime(periodStart);
		cursorEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(duration2);
        searchDate = periodStart;
		// end date of the occurrence found on searchDate
		String occurrenceEnd = cursorEnd;
		CalendarEvent recurVal = null;
		resultCount = 0;
		weekdayCount = weekdays.size();
		for (i = 0; i < maxSteps; i = i + interval) {
			// weekVal carries the event's field values as a template, and each matched day copies
			// it into recurVal.
			CalendarEvent weekVal = new CalendarEvent();
			weekVal.setEventId(occurrenceVal.getEventId());
			weekVal.setServerId(occurrenceVal.getServerId());
			weekVal.setCalendarId(occurrenceVal.getCalendarId());
			weekVal.setUserId(occurrenceVal.getUserId());
			weekVal.setLocation(occurrenceVal.getLocation());
			weekVal.setNotes(occurrenceVal.getNotes());
			weekVal.setOrganizerName(occurrenceVal.getOrganizerName());
			weekVal.setOrganizerEmail(occurrenceVal.getOrganizerEmail());
			weekVal.setAttendees(occurrenceVal.getAttendees());
			weekVal.setCategories(occurrenceVal.getCategories());
			weekVal.setAllDay(occurrenceVal.getAllDay());
			weekVal.setBusyStatus(occurrenceVal.getBusyStatus());
			weekVal.setSensitivity(occurrenceVal.getSensitivity());
			weekVal.setReminder(occurrenceVal.getReminder());
			weekVal.setMeetingStatus(occurrenceVal.getMeetingStatus());
			weekVal.setResponseType(occurrenceVal.getResponseType());
			weekVal.setTimestamp(occurrenceVal.getTimestamp());
			weekVal.setBodyType(occurrenceVal.getBodyType());
			weekVal.setExceptions(occurrenceVal.getExceptions());
			weekVal.setDeletedFlag(occurrenceVal.getDeletedFlag());
			weekVal.setEventStatus(occurrenceVal.getEventStatus());
			weekVal.setRecurDayInMonth(occurrenceVal.getRecurDayInMonth());
			weekVal.setRecurDayOfWeek(occurrenceVal.getRecurDayOfWeek());
			weekVal.setRecurInstance(occurrenceVal.getRecurInstance());
			weekVal.setRecurInterval(occurrenceVal.getRecurInterval());
			weekVal.setRecurMonth(occurrenceVal.getRecurMonth());
			weekVal.setRecurOccurrence(occurrenceVal.getRecurOccurrence());
			weekVal.setRecurType(occurrenceVal.getRecurType());
			weekVal.setRecurUntil(occurrenceVal.getRecurUntil());
			weekVal.setRecurrenceRule(occurrenceVal.getRecurrenceRule());
			weekVal.setOriginalStartTime(occurrenceVal.getOriginalStartTime());
			weekVal.setAccountName(occurrenceVal.getAccountName());
			weekVal.setLastModified(occurrenceVal.getLastModified());
			weekVal.setTimeZone(occurrenceVal.getTimeZone());
			weekVal.setTitle(occurrenceVal.getTitle());
			weekVal.setColor(occurrenceVal.getColor());
			weekVal.setAlarmFlag(occurrenceVal.getAlarmFlag());
			weekVal.setStartTime(periodStart);
			weekVal.setEndTime(cursorEnd);
			// A period starting past recurEndDate or rangeEnd ends the whole scan.
			if (recurEndDate.compareTo(periodStart)<0 ||
				rangeEnd.compareTo(periodStart)<0) {
				break;
			}
			// days of week loop
			dayCounter = 0;
			while (dayCounter < 7) {
				// weekdays loop
				matched = false;
				for (int j = 0; j < weekdayCount; j++) {
					tempDay = EasTimeZoneHelper.getInstance(context).dayNameOf(searchDate);
					// Once searchDate passes either end, the weekday tests are skipped for each
					// remaining day of this period.
					if (recurEndDate.compareTo(searchDate)<0 ||
				    	rangeEnd.compareTo(searchDate)<0) {
						break;
					}
					
					if (weekdays.elementAt(j).toString().trim().equals(tempDay)) {

						matched = true;
						if (tempDay.equals(EasTimeZoneHelper.getInstance(context).weekNames[6])){
							dayCounter = 7;
						}
					}

					
					// check to see if editing recursive event, and look for first date on or after event start
					if (matched == true) {
						// Only days on or after the event's start produce an occurrence. Its end
						// is occurrenceEnd, which equals searchDate plus duration from the second
						// day of a period on.
						if (occurrenceVal.getStartTime().compareTo(searchDate)<=0) {
							recurVal = new CalendarEvent();
							recurVal.setEventId(weekVal.getEventId());
							recurVal.setServerId(weekVal.getServerId());
							recurVal.setCalendarId(weekVal.getCalendarId());
							recurVal.setUserId(weekVal.getUserId());
							recurVal.setLocation(weekVal.getLocation());
							recurVal.setNotes(weekVal.getNotes());
							recurVal.setOrganizerName(weekVal.getOrganizerName());
							recurVal.setOrganizerEmail(weekVal.getOrganizerEmail());
							recurVal.setAttendees(weekVal.getAttendees());
							recurVal.setCategories(weekVal.getCategories());
							recurVal.setAllDay(weekVal.getAllDay());
							recurVal.setBusyStatus(weekVal.getBusyStatus());
							recurVal.setSensitivity(weekVal.getSensitivity());
							recurVal.setReminder(weekVal.getReminder());
							recurVal.setMeetingStatus(weekVal.getMeetingStatus());
							recurVal.setResponseType(weekVal.getResponseType());
							recurVal.setTimestamp(weekVal.getTimestamp());
							recurVal.setBodyType(weekVal.getBodyType());
							recurVal.setExceptions(weekVal.getExceptions());
							recurVal.setDeletedFlag(weekVal.getDeletedFlag());
							recurVal.setEventStatus(weekVal.getEventStatus());
							recurVal.setRecurDayInMonth(weekVal.getRecurDayInMonth());
							recurVal.setRecurDayOfWeek(weekVal.getRecurDayOfWeek());
							recurVal.setRecurInstance(weekVal.getRecurInstance());
							recurVal.setRecurInterval(weekVal.getRecurInterval());
							recurVal.setRecurMonth(weekVal.getRecurMonth());
							recurVal.setRecurOccurrence(weekVal.getRecurOccurrence());
							recurVal.setRecurType(weekVal.getRecurType());
							recurVal.setRecurUntil(weekVal.getRecurUntil());
							recurVal.setRecurrenceRule(weekVal.getRecurrenceRule());
							recurVal.setOriginalStartTime(weekVal.getOriginalStartTime());
							recurVal.setAccountName(weekVal.getAccountName());
							recurVal.setLastModified(weekVal.getLastModified());
							recurVal.setTimeZone(weekVal.getTimeZone());
							recurVal.setTitle(weekVal.getTitle());
							recurVal.setColor(weekVal.getColor());
							recurVal.setAlarmFlag(weekVal.getAlarmFlag());
							
							recurVal.setStartTime(searchDate);
							recurVal.setEndTime(occurrenceEnd);
						}
						else {
							matched = false;
						}
					}
					
					if (matched == true) {
						matched = false;
						// The occurrence is stored and the weekday loop ends, so each day is added
						// at most once.
						buffer[resultCount]= recurVal;
						resultCount++;
						recurVal = null;
						break;
					}
				}
				// check next days of current week
				searchDate = EasTimeZoneHelper.getInstance(context).addDaysToDate(searchDate,1,true);
				// occurrenceEnd follows searchDate, so a match on the next day gets an end equal
				// to its start plus duration.
				occurrenceEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(searchDate) + duration);
				dayCounter++;
				if (tempDay.equals(EasTimeZoneHelper.getInstance(context).weekNames[6])){
					dayCounter = 7;
				}
				tempDay = null;
			}
			// check next week(s)
			periodStart = EasTimeZoneHelper.getInstance(context).addDaysToDate(periodStart, (this.interval * 7), true);
			cursorEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(periodStart) + duration);
			searchDate = periodStart;
			occurrenceEnd = cursorEnd;
		}
		// need to shorten the array, since we created it larger than it needs to be
		if (occurrences > 0 && resultCount > occurrences) {
			resultCount = occurrences;
			lastIndex = resultCount;
		}
		CalendarEvent[] result= new CalendarEvent[resultCount];
		
		for(i = 0; i < resultCount; i++){
			result[i] = buffer[i];
		}
	
		return result;
	}	
	
	/**
	 * Computes the recurrence end date of a monthly or yearly rule
	 * from its number of occurrences.
	 * 
	 * @param  typeBoolean -- true for monthly, false for yearly rules
	 */
	private void computeEndDate(boolean typeBoolean) {
		String dayStamp = null;
	  
		// A dayPattern of -1 selects computeRecurringDate, which also takes monthDay and the
		// weekdays list; otherwise computeFixedDate works from dayPattern. Both step (occurrences
		// - 1) * interval from startDate, so 4 occurrences every 2 periods give 6, and both get
		// the two characters at offsets 4 and 5 of startDate.
		if (dayPattern == -1) {
			dayStamp = EasTimeZoneHelper.getInstance(context).computeRecurringDate(this.startDate,this.monthDay,(this.occurrences - 1)*this.interval,1,startDate.substring(4,6),this.weekdays,typeBoolean);
		}
		else {
			dayStamp = EasTimeZoneHelper.getInstance(context).computeFixedDate(this.startDate,this.dayPattern,(this.occurrences - 1)*this.interval,1,startDate.substring(4,6),typeBoolean);
		}
		this.recurEndDate = dayStamp;
	}
	
	/**
	 * expandMonthly helper method
	 * 
	 * @param  occurrenceVal - Event object being checked
	 */
	private CalendarEvent[] expandMonthly(CalendarEvent occurrenceVal) { 
		int i = 0;
	
		// Ten slots. loopCount starts at 1 and rises only per added occurrence, so at most 9
		// occurrences are returned.
		CalendarEvent[] buffer = new CalendarEvent[10];
		loopCount = 0;
		CalendarEvent recurVal = null;
		resultCount = 0;
		periodStart = null;
		// dayIndex becomes the month distance from the event start to SyncSchedules.dateStamp. It
		// is 0 when the start is blank, clamped at 0, and then taken modulo interval.
		if (occurrenceVal.getStartTime().trim().length()>0) {
			dayIndex = EasTimeZoneHelper.getInstance(context).monthsBetween(occurrenceVal.getStartTime(),SyncSchedules.dateStamp);
		}
		else {
			dayIndex = 0;
		}
		if (dayIndex < 0) {
			dayIndex = 0;
		}
		dayIndex = dayIndex%interval;
		periodStart = this.startDate;
		cursorEnd = this.endDate;
		
		// Occurrences are produced only when that remainder is 0 or 1. With interval 3, a distance
		// of 7 months gives 1 and expands, while 8 gives 2 and returns an empty array. With
		// interval 1 the remainder is always 0.
		if(dayIndex==0 || dayIndex==1) {
			loopCount = 1;
			while (loopCount < 10) {
				// Set base date
				recurVal = new CalendarEvent();
				recurVal.setEventId(occurrenceVal.getEventId());
				recurVal.setServerId(occurrenceVal.getServerId());
				recurVal.setCalendarId(occurrenceVal.getCalendarId());
				recurVal.setUserId(occurrenceVal.getUserId());
				recurVal.setLocation(occurrenceVal.getLocation());
				recurVal.setNotes(occurrenceVal.getNotes());
				recurVal.setOrganizerName(occurrenceVal.getOrganizerName());
				recurVal.setOrganizerEmail(occurrenceVal.getOrganizerEmail());
				recurVal.setAttendees(occurrenceVal.getAttendees());
				recurVal.setCategories(occurrenceVal.getCategories());
				recurVal.setAllDay(occurrenceVal.getAllDay());
				recurVal.setBusyStatus(occurrenceVal.getBusyStatus());
				recurVal.setSensitivity(occurrenceVal.getSensitivity());
				recurVal.setReminder(occurrenceVal.getReminder());
				recurVal.setMeetingStatus(occurrenceVal.getMeetingStatus());
				recurVal.setResponseType(occurrenceVal.getResponseType());
				recurVal.setTimestamp(occurrenceVal.getTimestamp());
				recurVal.setBodyType(occurrenceVal.getBodyType());
				recurVal.setExceptions(occurrenceVal.getExceptions());
				recurVal.setDeletedFlag(occurrenceVal.getDeletedFlag());
				recurVal.setEventStatus(occurrenceVal.getEventStatus());
				recurVal.setRecurDayInMonth(occurrenceVal.getRecurDayInMonth());
				recurVal.setRecurDayOfWeek(occurrenceVal.getRecurDayOfWeek());
				recurVal.setRecurInstance(occurrenceVal.getRecurInstance());
				recurVal.setRecurInterval(occurrenceVal.getRecurInterval());
				recurVal.setRecurMonth(occurrenceVal.getRecurMonth());
				recurVal.setRecurOccurrence(occurrenceVal.getRecurOccurrence());
				recurVal.setRecurType(occurrenceVal.getRecurType());
				recurVal.setRecurUntil(occurrenceVal.getRecurUntil());
				recurVal.setRecurrenceRule(occurrenceVal.getRecurrenceRule());
				recurVal.setOriginalStartTime(occurrenceVal.getOriginalStartTime());
				recurVal.setAccountName(occurrenceVal.getAccountName());
				recurVal.setLastModified(occurrenceVal.getLastModified());
				recurVal.setTimeZone(occurrenceVal.getTimeZone());
				recurVal.setTitle(occurrenceVal.getTitle());
				recurVal.setColor(occurrenceVal.getColor());
				recurVal.setAlarmFlag(occurrenceVal.getAlarmFlag());

				recurVal.setStartTime(periodStart);
				recurVal.setEndTime(cursorEnd);

				// Ends at the first start past recurEndDate or rangeEnd.
				if (recurEndDate.compareTo(periodStart)<0 ||
				    rangeEnd.compareTo(periodStart)<0) {
					break;
				}
				// only dates after the range start are returned
				if(periodStart.compareTo(rangeStart)>0) {
					buffer[resultCount]= recurVal;
					resultCount++;
					loopCount++;
				}
	    	    	
	    	    // The next start comes from the same helper pair as computeEndDate, stepping by
	    	    // interval with loopCount as the count argument, so after an added occurrence the
	    	    // count passed is one higher.
	    	    if(dayPattern==-1) {
	    	      
	    	    	periodStart = EasTimeZoneHelper.getInstance(context).computeRecurringDate(periodStart,monthDay,interval,loopCount,periodStart.substring(4,6),weekdays,true);
	    		}
	    		else {
	    	      
	    			periodStart = EasTimeZoneHelper.getInstance(context).computeFixedDate(periodStart,dayPattern,interval,loopCount,periodStart.substring(4,6),true);
	    		}
					
				cursorEnd = EasTimeZoneHelper.getInstance(context).formatLocalDateTime(EasTimeZoneHelper.getInstance(context).parseLocalDateTime(periodStart) + duration);
			}
		}
		// need to shorten the array, since we created it larger than it needs to be
		if (occurrences > 0 && resultCount > occurrences) {
			resultCount = occurrences;
			lastIndex = resultCount;
		}
		CalendarEvent[] result= new CalendarEvent[resultCount];
		
		for(i = 0; i < resultCount; i++){
			result[i] = buffer[i];
		}
		
		return result;
	}

	/**
	 * expandYearly helper method
	 * 
	 * @param  occurrenceVal - Event object being checked
	 */
	private CalendarEvent[] expandYearly(CalendarEvent occurrenceVal) { 
		int i = 0;
		// Yields at most one occurrence: the start already rolled by getOccurrences, kept only if
		// it is on or before both recurEndDate and rangeEnd. rangeStart is not checked again here.
		CalendarEvent[] buffer = new CalendarEvent[1];
		loopCount = 0;
		CalendarEvent recurVal = null;
		resultCount = 0;
		periodStart = null;
		periodStart = this.startDate;
		cursorEnd = this.endDate;
		
		// Set base date
		recurVal = new CalendarEvent();
		recurVal.setEventId(occurrenceVal.getEventId());
		recurVal.setServerId(occurrenceVal.getServerId());
		recurVal.setCalendarId(occurrenceVal.getCalendarId());
		recurVal.setUserId(occurrenceVal.getUserId());
		recurVal.setLocation(occurrenceVal.getLocation());
		recurVal.setNotes(occurrenceVal.getNotes());
		recurVal.setOrganizerName(occurrenceVal.getOrganizerName());
		recurVal.setOrganizerEmail(occurrenceVal.getOrganizerEmail());
		recurVal.setAttendees(occurrenceVal.getAttendees());
		recurVal.setCategories(occurrenceVal.getCategories());
		recurVal.setAllDay(occurrenceVal.getAllDay());
		recurVal.setBusyStatus(occurrenceVal.getBusyStatus());
		recurVal.setSensitivity(occurrenceVal.getSensitivity());
		recurVal.setReminder(occurrenceVal.getReminder());
		recurVal.setMeetingStatus(occurrenceVal.getMeetingStatus());
		recurVal.setResponseType(occurrenceVal.getResponseType());
		recurVal.setTimestamp(occurrenceVal.getTimestamp());
		recurVal.setBodyType(occurrenceVal.getBodyType());
		recurVal.setExceptions(occurrenceVal.getExceptions());
		recurVal.setDeletedFlag(occurrenceVal.getDeletedFlag());
		recurVal.setEventStatus(occurrenceVal.getEventStatus());
		recurVal.setRecurDayInMonth(occurrenceVal.getRecurDayInMonth());
		recurVal.setRecurDayOfWeek(occurrenceVal.getRecurDayOfWeek());
		recurVal.setRecurInstance(occurrenceVal.getRecurInstance());
		recurVal.setRecurInterval(occurrenceVal.getRecurInterval());
		recurVal.setRecurMonth(occurrenceVal.getRecurMonth());
		recurVal.setRecurOccurrence(occurrenceVal.getRecurOccurrence());
		recurVal.setRecurType(occurrenceVal.getRecurType());
		recurVal.setRecurUntil(occurrenceVal.getRecurUntil());
		recurVal.setRecurrenceRule(occurrenceVal.getRecurrenceRule());
		recurVal.setOriginalStartTime(occurrenceVal.getOriginalStartTime());
		recurVal.setAccountName(occurrenceVal.getAccountName());
		recurVal.setLastModified(occurrenceVal.getLastModified());
		recurVal.setTimeZone(occurrenceVal.getTimeZone());
		recurVal.setTitle(occurrenceVal.getTitle());
		recurVal.setColor(occurrenceVal.getColor());
		recurVal.setAlarmFlag(occurrenceVal.getAlarmFlag());

		recurVal.setStartTime(periodStart);
		recurVal.setEndTime(cursorEnd);
			
		if (recurEndDate.compareTo(periodStart)>=0 &&
			    rangeEnd.compareTo(periodStart)>=0) {
			buffer[0] = recurVal;
			resultCount++;
		}
		CalendarEvent[] result= new CalendarEvent[resultCount];
		
		for(i = 0; i < resultCount; i++){
			result[i] = buffer[i];
		}
		return result;
	}
	
	int lastIndex = 0;
	/**
	 * Both counters are reused by each expander: loopCount bounds the loops, and resultCount is
	 * the next free buffer slot and the final length.
	 */
	int loopCount = 0;
	int resultCount = 0;
	long baseTime = 0;
	/**
	 * These begin as the event's strings and are replaced by the first start and its end before
	 * expansion.
	 */
	String startDate = null;
	String endDate = null;
	/**
	 * Last allowed occurrence start as a date string; every expander stops once a candidate passes
	 * it.
	 */
	String recurEndDate = null;
	String untilText = null;
	/**
	 * Day names from weekMaskToNames, matched after trim against dayNameOf results; null when the
	 * event has no day-of-week mask.
	 */
	Vector weekdays = null;
	/**
	 * Parsed rule numbers, where -1 means the event's string was empty; interval is forced to at
	 * least 1 before use.
	 */
	int recurType = -1;
	int interval = -1;
	int flags = -1;
	int dayPattern = -1;
	int spanDays = -1;
	int monthDay = -1;
	int occurrences = -1;
	int maxSteps = 0;
	int tempCount = 0;
	int weekdayCount = 0;
	/**
	 * Daily cursors holding the start and end of the current candidate; the weekly end-date scan
	 * also uses them for its starting point.
	 */
	String cursorDate = null;
	String cursorEnd = null;
	boolean matched = false;
	/**
	 * searchDate walks the days of the week period that begins at periodStart; periodStart is also
	 * the running start in expandMonthly and expandYearly.
	 */
	String searchDate = null;
	String periodStart = null;
	
	/**
	 * Holds the expander output until getOccurrences returns it; reset does not clear it.
	 */
	CalendarEvent[] results = null;
	/**
	 * dayIndex has a different meaning in each place: a weekday index in the weekly scans, a
	 * weekday number in expandDaily, and a month remainder in expandMonthly.
	 */
	int dayIndex = 0;
	/**
	 * Days scanned in the current week period; setting it to 7 ends the week early.
	 */
	int dayCounter = 0;
}
