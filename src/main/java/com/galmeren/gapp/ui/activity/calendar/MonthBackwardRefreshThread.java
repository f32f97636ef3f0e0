/*
 * Moves the month view back one month on a background thread and rebuilds its data and grid. It
 * then redraws and closes progress activity 11 unless a sync is running.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

final class MonthBackwardRefreshThread extends Thread {
	
	final CalendarMonthView monthView;

	MonthBackwardRefreshThread(CalendarMonthView monthView) {
		this.monthView = monthView;
	}
	
	/*
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		monthView.currentCalendar.add(Calendar.MONTH, -1);
		monthView.loadMonthData();
		monthView.prepareMonthGrid();
		// postInvalidate is used because this runs off the UI thread.
		monthView.monthGrid.postInvalidate();
		if (!EASSync.isSyncing) {
			monthView.finishActivity(11);
		}
	}
}
