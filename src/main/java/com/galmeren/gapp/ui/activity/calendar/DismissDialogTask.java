/*
 * Closes the day view's bubble popup when one exists and ignores any exception thrown while
 * dismissing it.
 */
package com.galmeren.gapp.ui.activity.calendar;

final class DismissDialogTask implements Runnable {
	final CalendarDayView dayView;

	DismissDialogTask(CalendarDayView dayView) {
		this.dayView = dayView;
	}

	@Override
	public final void run() {
		if (this.dayView.bubblePopup != null)
			try {

				this.dayView.bubblePopup.dismiss();
			} catch (Exception e) {
			}
	}
}
