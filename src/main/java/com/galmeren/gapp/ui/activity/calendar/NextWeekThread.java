/*
 * Moves the view forward one week on a worker thread. It replaces the cached entry arrays with
 * empty ones, refreshes the title, copies the new date into displayCalendar, reloads the data and
 * asks the grid to redraw.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class NextWeekThread extends Thread {
	final CalendarWeekView view;

	NextWeekThread(CalendarWeekView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.currentCalendar.add(Calendar.DAY_OF_MONTH, 7);

		// New empty arrays take the place of the cached ones so no entry from the previous week is
		// kept.
		view.dayEntries = null;
		view.dayEntries = new String[8][24][24];

		view.dayEntriesLoaded = null;
		view.dayEntriesLoaded = new boolean[8][25][25];

		view.hourCells = null;
		view.hourCells = new String[8][24];

		CalendarWeekView.requestRedraw(view);
		view.updateWeekTitle(view.currentCalendar.get(Calendar.MONTH),
				view.currentCalendar.get(Calendar.DAY_OF_MONTH),
				view.currentCalendar.get(Calendar.YEAR));

		// Copies year, month, day, hour and minute; seconds in displayCalendar keep their earlier
		// value.
		view.displayCalendar.set(view.currentCalendar.get(Calendar.YEAR),
				view.currentCalendar.get(Calendar.MONTH), view.currentCalendar
				.get(Calendar.DAY_OF_MONTH), view.currentCalendar
				.get(Calendar.HOUR_OF_DAY), view.currentCalendar
				.get(Calendar.MINUTE));

		CalendarWeekView.loadWeekData(view, false);

		// postInvalidate rather than invalidate, because this runs off the UI thread.
		view.gridView.postInvalidate();

		view.finishActivity(17);
	}
}
