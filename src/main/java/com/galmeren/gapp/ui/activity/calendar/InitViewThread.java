/*
 * Builds the week grid off the UI thread: loads the week's data, rewinds to the week start, then
 * creates the white painter and attaches it to the calendar layout.
 */
package com.galmeren.gapp.ui.activity.calendar;

final class InitViewThread extends Thread {
	final CalendarWeekView view;

	InitViewThread(CalendarWeekView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		CalendarWeekView.loadWeekData(view, view.fromDayScreen);
		view.resetToWeekStart();
		view.gridView = new CalendarWeekPainter(view, view.getApplication());
		view.gridView.setBackgroundColor(0xffffffff);
		view.calendarLayout.addView(view.gridView);

		view.finishActivity(15);
	}
}
