package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * 
 * Thread class to run in background - refresh calendar events
 */
final class CalendarRefreshThread extends Thread {

	CalendarRefreshThread(CalendarDayView view) {
		owner = view;
	}

	public final void run() {
		// Marks the ping as unfinished before the refresh starts.
		PingHandler.pingDone = false;
		boolean flag = EASSync.syncInProgress;
		owner.refreshCalendar();
	}

	final CalendarDayView owner;
}
