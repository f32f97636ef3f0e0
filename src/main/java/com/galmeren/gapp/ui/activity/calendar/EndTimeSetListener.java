/*
 * Handles the end-time picker: it shows the chosen time as 12-hour text in the end-hour field and
 * writes it as HHmmss into endDate from index 9 on. It shares scratch fields with the other picker
 * listeners and clears them afterwards.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	EndTimeSetListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.endDialogHour = hourOfDay;
		activity.endDialogMinute = minute;
		activity.timeFormat = new SimpleDateFormat("hh:mm aaa");
		activity.dateFormat = new SimpleDateFormat("HHmmss");
		// Only the time fields are set and only they are formatted, so the current date that
		// getInstance starts with does not matter.
		activity.calendar = Calendar.getInstance();
		activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		activity.calendar.set(Calendar.MINUTE, minute);
		activity.calendar.set(Calendar.SECOND, 0);
		// For hourOfDay 14 and minute 5 this gives 02:05 PM in an English locale, while the HHmmss
		// pattern below gives 140500.
		activity.timeText = activity.timeFormat.format(activity.calendar
				.getTime());

		activity.endHourEdit.setText(activity.timeText);
		activity.timeText = null;
		activity.timeText = activity.dateFormat.format(activity.calendar
				.getTime());
		// endDate must be longer than nine characters; its existing time part from index 9 on
		// becomes the new HHmmss text.
		activity.endDate = activity.endDate.replace(
				activity.endDate.substring(9), activity.timeText);
		activity.timeFormat = null;
		activity.dateFormat = null;
		activity.calendar = null;
		activity.timeText = null;

	}
}
