/*
 * Worker thread that brings the week view back in line with currentCalendar. It updates the title,
 * copies the year, month, day, hour and minute into displayCalendar, reloads the week data and
 * closes the progress screen.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

final class WeekDataRefreshThread extends Thread {

	WeekDataRefreshThread(CalendarWeekView s) {
		weekView = s;
	}

	final CalendarWeekView weekView;

	@Override
	public final void run() {
		weekView.updateWeekTitle(weekView.currentCalendar
				.get(Calendar.MONTH), weekView.currentCalendar
						.get(Calendar.DAY_OF_MONTH), weekView.currentCalendar
								.get(Calendar.YEAR));
		// This set call leaves the seconds of displayCalendar as they were, so it follows
		// currentCalendar only down to the minute.
		weekView.displayCalendar.set(weekView.currentCalendar
				.get(Calendar.YEAR), weekView.currentCalendar
						.get(Calendar.MONTH), weekView.currentCalendar
								.get(Calendar.DAY_OF_MONTH), weekView.currentCalendar
										.get(Calendar.HOUR_OF_DAY), weekView.currentCalendar
												.get(Calendar.MINUTE));
		CalendarWeekView.loadWeekData(weekView, false);
		// The progress screen (code 18) is closed here unless it was already cancelled.
		if (!EASSync.syncCancelled)
			weekView.finishActivity(18);
	}

}
