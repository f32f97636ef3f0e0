/*
 * Handles the start-time picker: it shows the chosen time as 12-hour text in the start-hour field,
 * writes it as HHmmss into startDate from index 9 on and then asks the activity to refresh the
 * start time. It shares scratch fields with the other picker listeners.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	TimeSetListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.dialogHour = hourOfDay;
		activity.dialogMinute = minute;
		activity.timeFormat = new SimpleDateFormat("hh:mm aaa");
		activity.dateFormat = new SimpleDateFormat("HHmmss");
		// Only hour, minute and second are set, and only the time is formatted, so today's date
		// from getInstance has no effect.
		activity.calendar = Calendar.getInstance();
		activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		activity.calendar.set(Calendar.MINUTE, minute);
		activity.calendar.set(Calendar.SECOND, 0);
		// hourOfDay 9 with minute 30 gives 09:30 AM in an English locale, and the HHmmss text
		// becomes 093000.
		activity.timeText = activity.timeFormat.format(activity.calendar
				.getTime());

		activity.startHourEdit.setText(activity.timeText);
		activity.timeText = null;
		activity.timeText = activity.dateFormat.format(activity.calendar
				.getTime());
		// startDate must be longer than nine characters; the time part after the first nine is
		// replaced.
		activity.startDate = activity.startDate.replace(
				activity.startDate.substring(9), activity.timeText);

		activity.dateFormat = null;
		activity.timeFormat = null;
		activity.calendar = null;
		activity.timeText = null;

		// refreshStartTime runs last, after startDate already holds the new time.
		activity.refreshStartTime();
	}
}
