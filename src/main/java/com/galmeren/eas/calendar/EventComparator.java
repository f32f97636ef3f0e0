/*
 * Orders CalendarEvent objects by ascending getStartMillis value; equal start times, or an
 * argument of another type (its ClassCastException is caught), compare as 0.
 */
package com.galmeren.eas.calendar;

import java.util.Comparator;

// orders events by their start time
final class EventComparator implements Comparator
{
    @Override
    public final int compare(Object a, Object b)
    {
	int retVal = 0;
	try {
		CalendarEvent aObj = (CalendarEvent) a;
		CalendarEvent bObj = (CalendarEvent) b;
		if (aObj.getStartMillis() >bObj.getStartMillis()) {
			retVal = 1;
		} else if (aObj.getStartMillis() != bObj.getStartMillis()) {
			retVal = -1;
		}
	} catch(ClassCastException ce) {
	}

	return retVal;
    }
}
