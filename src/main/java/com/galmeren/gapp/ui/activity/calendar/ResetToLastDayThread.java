/*
 * Reloads the current week without moving currentCalendar. It replaces the cached entry arrays
 * with empty ones, refreshes the title and resyncs displayCalendar, then reloads and redraws,
 * leaving dayOffset at 6 and entryIndex at -2.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class ResetToLastDayThread extends Thread {
	final CalendarWeekView view;

	ResetToLastDayThread(CalendarWeekView view) {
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
		// ResetWeekThread sets 0 here; this thread uses 6.
		view.dayOffset = 6;

		// Brings displayCalendar in line with currentCalendar to the minute before the data is
		// reloaded.
		view.displayCalendar.set(view.currentCalendar.get(Calendar.YEAR),
				view.currentCalendar.get(Calendar.MONTH), view.currentCalendar
				.get(Calendar.DAY_OF_MONTH), view.currentCalendar
				.get(Calendar.HOUR_OF_DAY), view.currentCalendar
				.get(Calendar.MINUTE));

		CalendarWeekView.loadWeekData(view, false);

		// Queued from this worker thread, so the grid repaints later on the UI thread.
		view.gridView.postInvalidate();
		view.entryIndex = -2;

		view.finishActivity(17);
	}
}
