/*
 * Moves the month view forward one month off the UI thread, reloads and rebuilds its grid, and
 * redraws. It closes progress activity 11 unless a sync is running.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

final class MonthForwardThread extends Thread {
	
	final CalendarMonthView monthView;

	MonthForwardThread(CalendarMonthView monthView) {
		this.monthView = monthView;
	}
	
	public final void run() {
		monthView.currentCalendar.add(Calendar.MONTH, 1);
		monthView.loadMonthData();
		monthView.prepareMonthGrid();
		monthView.monthGrid.postInvalidate();
		if (!EASSync.isSyncing) {
			monthView.finishActivity(11);
		}
	}
}
