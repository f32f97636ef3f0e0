/*
 * Applies the day chosen in a date picker to the event editor: the editor's start date field shows
 * it in the device's date format and the editor's startDate string gets it in yyyyMMdd form. Then
 * the editor is told that the start date changed.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final CalendarEventAddEdit editor;

	DateSetListener(CalendarEventAddEdit editor) {
		this.editor = editor;
	}

	@Override
	public final void onDateSet(DatePicker picker, int year,
			int month, int dayOfMonth) {
		this.editor.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		this.editor.timeFormat = new SimpleDateFormat("yyyyMMdd");
		this.editor.dialogYear = year;
		this.editor.dialogMonth = month;
		this.editor.dialogDay = dayOfMonth;
		this.editor.calendar = Calendar.getInstance();

		// DatePicker reports the month zero-based, as Calendar.set expects, so no adjustment is
		// needed; the time of day stays at the current time.
		this.editor.calendar.set(this.editor.dialogYear,
				this.editor.dialogMonth, this.editor.dialogDay);
		this.editor.timeText = this.editor.dateFormat
				.format(this.editor.calendar.getTime());

		this.editor.startDateEdit.setText(DateFormat
				.getDateFormat(this.editor.activity)
				.format(this.editor.calendar.getTime()));

		this.editor.timeText = null;
		this.editor.timeText = this.editor.timeFormat
				.format(this.editor.calendar.getTime());

		// Replace the leading yyyyMMdd part of the start date with the picked day
		this.editor.startDate = this.editor.startDate.replace(
				this.editor.startDate.substring(0, 8), this.editor.timeText);

		// The temporary formats, text and calendar are cleared before onStartDateChanged runs, so
		// that method cannot use them.
		this.editor.dateFormat = null;
		this.editor.timeFormat = null;
		this.editor.timeText = null;
		this.editor.calendar = null;
		CalendarEventAddEdit.onStartDateChanged(this.editor);
	}
}
