package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class MonthCancelListener implements DialogInterface.OnCancelListener {
	
	final CalendarMonthView monthView;

	MonthCancelListener(CalendarMonthView monthView) {
		this.monthView = monthView;
	}
	
	/*
	 * This method gets called when the dialog is cancelled
	 */
	public final void onCancel(DialogInterface d) {
		// All cancel handling is left to the month view.
		monthView.handleDateDialogCancel();
	}
}
