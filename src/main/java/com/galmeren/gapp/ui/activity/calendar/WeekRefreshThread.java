/*
 * Worker thread that moves the week view back one week. It empties the cached grids, sets the
 * title and displayCalendar to the new date, and reloads the data. It then redraws the grid and
 * closes the activity started with request code 17.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class WeekRefreshThread extends Thread {

	WeekRefreshThread(CalendarWeekView s) {
		super();
		weekView = s;
	}

	final CalendarWeekView weekView;

	@Override
	public final void run() {
		// Going back seven days keeps the weekday, so a week that starts on a Sunday still starts
		// on a Sunday.
		weekView.currentCalendar.add(Calendar.DATE, -7);

		weekView.dayEntries = null;
		weekView.dayEntries = new String[8][24][24];
		weekView.dayEntriesLoaded = null;
		weekView.dayEntriesLoaded = new boolean[8][25][25];
		weekView.hourCells = null;
		weekView.hourCells = new String[8][24];
		CalendarWeekView.requestRedraw(weekView);
		weekView.updateWeekTitle(weekView.currentCalendar
				.get(Calendar.MONTH), weekView.currentCalendar
						.get(Calendar.DAY_OF_MONTH), weekView.currentCalendar
								.get(Calendar.YEAR));
		weekView.displayCalendar.set(weekView.currentCalendar
				.get(Calendar.YEAR), weekView.currentCalendar
						.get(Calendar.MONTH), weekView.currentCalendar
								.get(Calendar.DAY_OF_MONTH), weekView.currentCalendar
										.get(Calendar.HOUR_OF_DAY), weekView.currentCalendar
												.get(Calendar.MINUTE));

		CalendarWeekView.loadWeekData(weekView, false);
		// postInvalidate is used because this code runs off the UI thread.
		weekView.gridView.postInvalidate();
		weekView.finishActivity(17);
	}

}
