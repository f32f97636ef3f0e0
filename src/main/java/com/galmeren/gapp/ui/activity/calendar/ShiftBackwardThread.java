/*
 * Shifts the view one hour earlier: currentCalendar steps back an hour, the cached entries are
 * replaced with empty arrays, and firstHour and endHour both drop by one so the span keeps its
 * length.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class ShiftBackwardThread extends Thread {
	final CalendarWeekView view;

	ShiftBackwardThread(CalendarWeekView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// Adding HOUR rolls over days, so 00:30 becomes 23:30 of the day before.
		view.currentCalendar.add(Calendar.HOUR, -1);

		view.dayEntries = null;
		view.dayEntries = new String[8][25][25];

		view.dayEntriesLoaded = null;
		view.dayEntriesLoaded = new boolean[8][25][25];

		view.hourCells = null;
		view.hourCells = new String[8][24];

		CalendarWeekView.requestRedraw(view);
		view.endHour--;
		view.firstHour--;
		view.gridView.postInvalidate();

		view.entryIndex = 0;
		view.selectFirstEvent();

		view.finishActivity(17);
	}
}
