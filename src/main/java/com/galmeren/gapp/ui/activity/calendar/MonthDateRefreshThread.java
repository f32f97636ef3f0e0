/*
 * Reloads and rebuilds the month grid for the date that MonthDateSetListener has already set on
 * the calendar, then redraws. It closes progress activity 11 unless a sync is running.
 */
package com.galmeren.gapp.ui.activity.calendar;

import com.galmeren.gapp.ui.activity.EASSync;

final class MonthDateRefreshThread extends Thread {
	
	final MonthDateSetListener listener;

	MonthDateRefreshThread(MonthDateSetListener listener) {
		this.listener = listener;
	}
	
	/*
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		listener.monthView.loadMonthData();
		listener.monthView.prepareMonthGrid();
		listener.monthView.monthGrid.postInvalidate();
		if (!EASSync.isSyncing) {
			listener.monthView.finishActivity(11);
		}
	}
}
