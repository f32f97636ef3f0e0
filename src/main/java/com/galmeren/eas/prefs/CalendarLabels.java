package com.galmeren.eas.prefs;

/**
 * Labels of the calendar views. The day arrays start on Sunday, so they are indexed by
 * Calendar.DAY_OF_WEEK - 1 or by the column of the week view; months by Calendar.MONTH; hours by
 * Calendar.HOUR_OF_DAY, as 12-hour numbers that the views follow with am/pm.
 */
public interface CalendarLabels {
	String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	String[] shortDayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	String[] shortMonthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	/**
	 * Index 0 and 12 are both "12", midnight and noon; HOUR_OF_DAY 13 gives "1".
	 */
	String[] hourLabels = { "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "1", "2",
			"3", "4", "5", "6", "7", "8", "9", "10", "11" };
}
