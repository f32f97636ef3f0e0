/*
 * Applies a picked start date to the editor, as DueDateSetListener does for the due date. The date
 * is shown in the device's short format and written as yyyy-MM-dd over the first ten characters of
 * startDateText, using the editor's scratch fields and then clearing them.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit editor;

    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int day) {
        editor.timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        editor.startPickerYear = year;
        editor.startPickerMonth = month;
        editor.startPickerDay = day;
        editor.calendar = Calendar.getInstance();
        editor.calendar.set(editor.startPickerYear, editor.startPickerMonth, editor.startPickerDay);
        editor.startDateField.setText(DateFormat.getDateFormat(editor.context).format(editor.calendar.getTime()));
        editor.pendingText = editor.timeFormat.format(editor.calendar.getTime());
        // startDateText needs at least ten characters, or substring throws. replace changes every
        // occurrence of that prefix.
        editor.startDateText = editor.startDateText.replace(editor.startDateText.substring(0, 10), editor.pendingText);
        editor.timeFormat = null;
        editor.pendingText = null;
        editor.calendar = null;
        // adjustDueDate runs last, once the start fields and text already hold the new date.
        editor.adjustDueDate();
    }

    StartDateSetListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
