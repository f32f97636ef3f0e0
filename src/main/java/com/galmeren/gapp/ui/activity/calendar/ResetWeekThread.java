/*
 * Reloads the current week without moving currentCalendar. It replaces the cached entry arrays
 * with empty ones, refreshes the title, sets dayOffset to 0, resyncs displayCalendar, then reloads
 * and redraws with entryIndex back at 0.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class ResetWeekThread extends Thread {
	final CalendarWeekView view;

	ResetWeekThread(CalendarWeekView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.dayEntries = null;
		view.dayEntries = new String[8][25][25];

		view.dayEntriesLoaded = null;
		view.dayEntriesLoaded = new boolean[8][25][25];

		view.hourCells = null;
		view.hourCells = new String[8][24];

		CalendarWeekView.requestRedraw(view);
		view.updateWeekTitle(view.currentCalendar.get(Calendar.MONTH),
				view.currentCalendar.get(Calendar.DAY_OF_MONTH),
				view.currentCalendar.get(Calendar.YEAR));
		view.dayOffset = 0;

		// Only year through minute are set, so displayCalendar's seconds stay unchanged.
		view.displayCalendar.set(view.currentCalendar.get(Calendar.YEAR),
				view.currentCalendar.get(Calendar.MONTH), view.currentCalendar
				.get(Calendar.DAY_OF_MONTH), view.currentCalendar
				.get(Calendar.HOUR_OF_DAY), view.currentCalendar
				.get(Calendar.MINUTE));

		// Passes false, where InitViewThread passes the view's fromDayScreen flag.
		CalendarWeekView.loadWeekData(view, false);

		// The redraw is queued from this worker thread.
		view.gridView.postInvalidate();
		view.entryIndex = 0;
		view.finishActivity(17);
	}
}
