/*
 * Builds the day view in the background. It initialises the day state, creates the day canvas with
 * an opaque white background, and adds it to the calendar layout. Then it closes the screen opened
 * under request code 9.
 */
package com.galmeren.gapp.ui.activity.calendar;

/**
 * 
 * Thread class to run in background - build the day view
 */
final class ViewBuildThread extends Thread {

	ViewBuildThread(CalendarDayView view) {
		owner = view;
	}

	public final void run() {
		boolean flag = owner.fromMonthView;
		owner.initDayState();
		owner.dayView = new CalendarDayCanvas(owner, CalendarDayView.appContext);
		owner.dayView.setBackgroundColor(0xffffffff);
		owner.calendarLayout.addView(owner.dayView);
		owner.finishActivity(9);
		String s = "End: " + System.currentTimeMillis();
		CalendarDayView.trace();
	}

	final CalendarDayView owner;
}
