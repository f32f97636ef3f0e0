/*
 * Runnable that reloads the day view's calendar cache off the handler thread.
 */
package com.galmeren.gapp.ui.activity.calendar;

final class RetryRunnable implements Runnable {

	final SyncResultHandler owner;

	RetryRunnable(SyncResultHandler handler) {
		owner = handler;
	}

	public final void run() {
		owner.owner.requestCalendarCache(CalendarDayView.appContext);
	}
}
