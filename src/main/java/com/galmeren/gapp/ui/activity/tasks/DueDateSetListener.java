/*
 * Applies a date chosen in a DatePickerDialog to the editor's due date. It stores the picked year,
 * month and day, shows the date in the device's short date format, and writes it as yyyy-MM-dd
 * over the first ten characters of dueDateText. The editor's timeFormat, pendingText and calendar
 * fields serve as scratch and are cleared afterwards.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class DueDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit editor;

    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int day) {
        editor.timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        editor.duePickerYear = year;
        editor.duePickerMonth = month;
        editor.duePickerDay = day;
        editor.calendar = Calendar.getInstance();
        editor.calendar.set(editor.duePickerYear, editor.duePickerMonth, editor.duePickerDay);
        editor.dueDateField.setText(DateFormat.getDateFormat(editor.context).format(editor.calendar.getTime()));
        editor.pendingText = editor.timeFormat.format(editor.calendar.getTime());
        // dueDateText must be non-null and at least ten characters long, or substring throws. The
        // picker's month is zero-based, so month 0 prints as 01. replace swaps every occurrence of
        // that prefix in the string.
        editor.dueDateText = editor.dueDateText.replace(editor.dueDateText.substring(0, 10), editor.pendingText);
        editor.timeFormat = null;
        editor.pendingText = null;
        editor.calendar = null;
    }

    DueDateSetListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
