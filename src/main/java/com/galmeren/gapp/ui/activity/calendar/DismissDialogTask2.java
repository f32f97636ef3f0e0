/*
 * Runnable that dismisses the week view's event popup when run, and does nothing if there is no
 * popup.
 */
package com.galmeren.gapp.ui.activity.calendar;

final class DismissDialogTask2 implements Runnable {
	final CalendarWeekView weekView;

	DismissDialogTask2(CalendarWeekView weekView2) {
		weekView = weekView2;
	}

	@Override
	public final void run() {
		if (weekView.eventPopup != null) {
			weekView.eventPopup.dismiss();
		}
	}
}
