/*
 * Dialog click listener that forwards every press to the day event view's handleDialogClick,
 * whichever button was pressed.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class EventDialogClickListener implements DialogInterface.OnClickListener {
	EventDialogClickListener(CalendarDayEventView view) {
		this.view = view;
	}

	final CalendarDayEventView view;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		view.handleDialogClick();
	}
}
