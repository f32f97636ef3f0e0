package com.galmeren.gapp.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

final class MonthDateSetListener implements DatePickerDialog.OnDateSetListener {
	
	final CalendarMonthView monthView;

	MonthDateSetListener(CalendarMonthView monthView) {
		this.monthView = monthView;
	}
	
	/*
	 * This method gets called when a user sets a new date in the date picker
	 */
	public final void onDateSet(DatePicker dpDatePicker, int year1, int month1,
			int dayOfMonth) {
		// set calendar current date
		monthView.selectedYear = year1;
		// The month is zero-based, as the DatePicker gives it and Calendar.set expects.
		monthView.selectedMonth = month1;
		monthView.selectedDay = dayOfMonth;
		// sets the chosen date on the calendar
		monthView.currentCalendar.set(monthView.selectedYear, monthView.selectedMonth, monthView.selectedDay);
		// Launch the progress bar while the data is fetched
		Intent i = new Intent(monthView.context, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL", monthView.getString(R.string.fetching_calendar_dayview_data));
		// disables the process cancel button in progress bar dialog
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		// Request code 11 is the progress view that the refresh thread closes.
		monthView.startActivityForResult(i, 11);
		// background thread that redraws the calendar month view
		new MonthDateRefreshThread(this).start();
	}
}
