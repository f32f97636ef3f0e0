/*
 * Date-picker callback for the recurrence start date. It writes the picked day into the activity's
 * shared recurCalendar and shows it in startTimeField with the pattern EEE M/d/yyyy.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class StartDateListener implements DatePickerDialog.OnDateSetListener {
    final TaskRecurrenceTypes activity;
    
    StartDateListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onDateSet(DatePicker picker, int year, int month, int day)
    {
        activity.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
    // The month from the picker is zero-based, as Calendar.set expects, so it passes through
    // unchanged.
    activity.recurCalendar.set(year, month, day);
        activity.startTimeField.setText(activity.dateFormat.format(activity.recurCalendar.getTime()));
    // The shared format field is cleared, so it holds a value only during this callback.
    activity.dateFormat = null;
    
    }
}
