/*
 * Reloads the month view's data and grid for its current month off the UI thread and redraws. It
 * closes progress activity 11 unless a sync is running.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.gapp.ui.activity.EASSync;

final class MonthRefreshThreadB extends Thread {
	
	final CalendarMonthView monthView;

	MonthRefreshThreadB(CalendarMonthView monthView) {
		this.monthView = monthView;
	}
	
	public final void run() {
		monthView.loadMonthData();
		monthView.prepareMonthGrid();
		monthView.monthGrid.postInvalidate();
		if (!EASSync.isSyncing) {
			monthView.finishActivity(11);
		}
	}

}
