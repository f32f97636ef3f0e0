/*
 * Stores the picked date in the day view and builds an eight-digit key from it. When the key
 * differs from the shown date, it shows a progress screen and reloads the day's events on a
 * DateChangeThread.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

/**
 * called when date is set in dialog view
 */
final class DateSetListener3 implements DatePickerDialog.OnDateSetListener {

	final CalendarDayView owner;

	DateSetListener3(CalendarDayView view) {
		owner = view;
	}

	public final void onDateSet(DatePicker view, int year, int month, int day) {
		owner.pickerYear = year;
		owner.pickerMonth = month;
		owner.pickerDay = day;
		// The month is 0-based, so one is added. Month and day are zero-padded to two digits:
		// month index 2 and day 5 append 0305 to the year.
		owner.todayKey = year + "";
		if ((month + 1) < 10)
			owner.todayKey += "0";
		CalendarDayView calendarDayView = owner;
		calendarDayView.todayKey += month + 1;
		if (day < 10)
			owner.todayKey += "0";
		calendarDayView = owner;
		calendarDayView.todayKey += day;

		// On a new date, ProgressView opens under request code 9, and DateChangeThread closes it
		// with finishActivity(9) after the reload.
		if (!owner.dateString.equals(owner.todayKey)) {
			owner.dateString = owner.todayKey;
			SyncSchedules.isPaused = true;
			Intent i = new Intent(CalendarDayView.appContext,
					ProgressView.class);
			i.putExtra("PROGRESSBAR_LABEL",
					owner.getString(R.string.fetching_calendar_dayview_data));
			i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			owner.startActivityForResult(i, 9);
			new DateChangeThread(this).start();
		}
		// todayKey is only scratch space for building the key, and dateString keeps the result.
		owner.todayKey = null;
	}
}
