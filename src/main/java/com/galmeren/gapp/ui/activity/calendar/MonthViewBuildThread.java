/*
 * Loads the month data and prepares the grid off the UI thread, then creates a white MonthGridView
 * and adds it to monthContainer. It closes progress activity 11 unless a sync is running.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.graphics.Color;

import com.galmeren.gapp.ui.activity.EASSync;

final class MonthViewBuildThread extends Thread {
	
	final CalendarMonthView monthView;

	MonthViewBuildThread(CalendarMonthView monthView) {
		this.monthView = monthView;
	}
	
	public final void run() {
		// Set up the calendar month grid
		monthView.loadMonthData();
		monthView.prepareMonthGrid();
		// Once created, this grid instance is the one that the month refresh threads later redraw
		// through postInvalidate.
		monthView.monthGrid = new MonthGridView(monthView, monthView.context);
		monthView.monthGrid.setBackgroundColor(Color.WHITE);
		monthView.monthContainer.addView(monthView.monthGrid);
		if (!EASSync.isSyncing) {
			monthView.finishActivity(11);
		}
	}

}
