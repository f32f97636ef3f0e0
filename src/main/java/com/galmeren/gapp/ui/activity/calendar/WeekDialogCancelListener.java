/*
 * Cancel listener that calls CalendarWeekView.clearLongPress on the week view whenever the dialog
 * it is attached to is cancelled.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class WeekDialogCancelListener implements DialogInterface.OnCancelListener {

	WeekDialogCancelListener(CalendarWeekView s) {
		weekView = s;
	}

	final CalendarWeekView weekView;

	@Override
	public final void onCancel(DialogInterface arg0) {
		CalendarWeekView.clearLongPress(weekView);
	}
}
