/*
 * Handles the date chosen in the reminder date picker for TaskAddEdit. It stores the picked year,
 * month and day on the owner, shows the date in the device's short date format, and writes it over
 * the date part of the owner's reminder date-time string.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TaskAddEditDateSetListener implements DatePickerDialog.OnDateSetListener {
	final TaskAddEdit owner;

	TaskAddEditDateSetListener(TaskAddEdit taskAddEdit) {
		owner = taskAddEdit;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		owner.timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		owner.reminderPickerYear = year;
		owner.reminderPickerMonth = monthOfYear;
		owner.reminderPickerDay = dayOfMonth;
		owner.calendar = Calendar.getInstance();
		// The month is zero-based both from the picker and in Calendar, so it is passed unchanged;
		// the time of day keeps the current clock time, which neither output uses.
		owner.calendar.set(owner.reminderPickerYear, owner.reminderPickerMonth, owner.reminderPickerDay);
		owner.reminderDateField.setText(DateFormat.getDateFormat(owner.context).format(owner.calendar.getTime()));
		owner.pendingText = owner.timeFormat.format(owner.calendar.getTime());
		// reminderDateTime must be at least 10 characters long, starting with the yyyy-MM-dd part,
		// or substring throws; the text after that part, the time, is kept.
		owner.reminderDateTime = owner.reminderDateTime.replace(owner.reminderDateTime.substring(0, 10), owner.pendingText);
		// These are only scratch values, so they are cleared once the new string is built.
		owner.timeFormat = null;
		owner.pendingText = null;
		owner.calendar = null;

	}
}
