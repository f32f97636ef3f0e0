package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.prefs.SyncSchedules;

/**
 * 
 * Thread class to run in background - load the events of the current day
 */
final class CalendarLoadThread extends Thread {

	CalendarLoadThread(CalendarDayView view) {
		owner = view;
	}

	public final void run() {
		// Pauses scheduled syncs while the day's events are loaded from the cache.
		SyncSchedules.isPaused= true;
		owner.computeDateKey();
		CalendarCache.loadEvents(CalendarDayView.appContext, owner.dateKey, false);
		CalendarCache.buildEventTables();
		// postInvalidate is used because this runs off the UI thread.
		owner.dayView.postInvalidate();
		// Closes the progress screen started with request code 9.
		owner.finishActivity(9);
	}

	final CalendarDayView owner;
}
