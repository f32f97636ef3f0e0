/*
 * Worker thread started by WeekDateSetListener after a date is picked. It empties the week view's
 * cached grids, sets the title and displayCalendar to the picked date, and moves currentCalendar
 * back to the start of that week. It then loads the week's data and closes the progress screen
 * opened with request code 17.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class WeekDataReloadThread extends Thread {

	WeekDataReloadThread(WeekDateSetListener s) {
		super();
		dateListener = s;
	}

	final WeekDateSetListener dateListener;

	@Override
	public final void run() {
		// New arrays replace the old ones, so no entry or loaded flag from the previous week is
		// left; requestRedraw then draws the empty grid.
		dateListener.weekView.dayEntries = null;
		dateListener.weekView.dayEntries = new String[8][24][24];
		dateListener.weekView.dayEntriesLoaded = null;
		dateListener.weekView.dayEntriesLoaded = new boolean[8][25][25];
		dateListener.weekView.hourCells = null;
		dateListener.weekView.hourCells = new String[8][24];
		CalendarWeekView.requestRedraw(dateListener.weekView);

		dateListener.weekView.updateWeekTitle(dateListener.weekView.currentCalendar
				.get(Calendar.MONTH), dateListener.weekView.currentCalendar
						.get(Calendar.DAY_OF_MONTH), dateListener.weekView.currentCalendar
								.get(Calendar.YEAR));
		dateListener.weekView.displayCalendar.set(dateListener.weekView.currentCalendar
				.get(Calendar.YEAR), dateListener.weekView.currentCalendar
						.get(Calendar.MONTH), dateListener.weekView.currentCalendar
								.get(Calendar.DAY_OF_MONTH), dateListener.weekView.currentCalendar
										.get(Calendar.HOUR_OF_DAY), dateListener.weekView.currentCalendar
												.get(Calendar.MINUTE));

		dateListener.weekView.dayOffset = 0;
		// step back to the Sunday that starts the week
		int dayOfWeek = dateListener.weekView.displayCalendar
				.get(Calendar.DAY_OF_WEEK);
		// For a picked Wednesday, DAY_OF_WEEK 4, the loop runs three times; only currentCalendar
		// moves, and displayCalendar keeps the picked day.
		while (dayOfWeek != 1) {
			dateListener.weekView.currentCalendar.add(Calendar.DATE, -1);
			dayOfWeek = dateListener.weekView.currentCalendar
					.get(Calendar.DAY_OF_WEEK);
		}

		CalendarWeekView.loadWeekData(dateListener.weekView, false);

		// postInvalidate schedules the redraw on the UI thread, which is needed because run
		// executes on this worker thread.
		dateListener.weekView.gridView.postInvalidate();
		dateListener.weekView.finishActivity(17);
	}

}
