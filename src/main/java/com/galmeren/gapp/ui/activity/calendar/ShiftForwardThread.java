/*
 * Shifts the view one hour later: currentCalendar steps forward an hour, the cached entries are
 * replaced with empty arrays, and firstHour and endHour both rise by one.
 */
package com.galmeren.gapp.ui.activity.calendar;

import java.util.Calendar;

final class ShiftForwardThread extends Thread {
	final CalendarWeekView view;

	ShiftForwardThread(CalendarWeekView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// Rolls over days, so 23:30 becomes 00:30 of the next day.
		view.currentCalendar.add(Calendar.HOUR, 1);

		view.dayEntries = null;
		view.dayEntries = new String[8][25][25];

		view.dayEntriesLoaded = null;
		view.dayEntriesLoaded = new boolean[8][25][25];

		view.hourCells = null;
		view.hourCells = new String[8][24];

		CalendarWeekView.requestRedraw(view);
		view.endHour++;
		view.firstHour++;

		view.entryIndex = 0;
		view.selectFirstEvent();
		// Here the redraw is queued after selectFirstEvent; ShiftBackwardThread queues it before.
		view.gridView.postInvalidate();

		view.finishActivity(17);
	}
}
