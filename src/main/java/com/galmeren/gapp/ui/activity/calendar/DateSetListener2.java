/*
 * Handles the end-date picker: it shows the chosen date in the end-date field in the user's date
 * format and writes it into the first eight characters of the activity's endDate string. It
 * borrows the activity's shared scratch fields (dateFormat, timeFormat, calendar, timeText), which
 * the time listeners also use, and clears them before returning.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DateSetListener2 implements DatePickerDialog.OnDateSetListener {

	DateSetListener2(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		activity.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		activity.timeFormat = new SimpleDateFormat("yyyyMMdd");
		activity.endDialogYear = year;
		activity.endDialogMonth = monthOfYear;
		activity.endDialogDay = dayOfMonth;
		activity.calendar = Calendar.getInstance();
		// monthOfYear arrives zero-based, as Calendar.set expects, so month index 0 formats as 01
		// under the MM and yyyyMMdd patterns; the time of day is left at the current time but is
		// never formatted.
		activity.calendar.set(activity.endDialogYear, activity.endDialogMonth,
				activity.endDialogDay);

		activity.timeText = activity.dateFormat.format(activity.calendar
				.getTime());
		// Android's DateFormat gives the date format from the user's system settings, so the
		// visible text can differ from the stored yyyyMMdd form.
		java.text.DateFormat dateFormat2 = DateFormat
				.getDateFormat(activity.activity);
		activity.endDateEdit
				.setText(dateFormat2.format(activity.calendar.getTime()));
		activity.timeText = null;

		activity.timeText = activity.timeFormat.format(activity.calendar
				.getTime());

		// endDate must hold at least eight characters, the date as yyyyMMdd, or substring throws;
		// the characters found there are swapped for the new yyyyMMdd text.
		activity.endDate = activity.endDate.replace(
				activity.endDate.substring(0, 8), activity.timeText);
		// The scratch fields are cleared so no other listener picks up this picker's values.
		activity.dateFormat = null;
		activity.timeFormat = null;
		activity.calendar = null;
		activity.timeText = null;
	}
}
