/*
 * Date-picker callback for the completed date on the add/edit screen. It stores the picked year,
 * month and day on the activity and shows the date in completedTimeField using the device's date
 * format. It also writes the same day as yyyy-MM-dd over the leading date part of completedDate.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TaskDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit activity;
    
    TaskDateSetListener(TaskAddEdit activity)
    {
        this.activity = activity;
    }
    
    public final void onDateSet(DatePicker picker, int year, int month, int day)
    {
        activity.dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        activity.timeFormat = new SimpleDateFormat("yyyy-MM-dd");
        activity.completedPickerYear = year;
        activity.completedPickerMonth = month;
        activity.completedPickerDay = day;
        activity.calendar = Calendar.getInstance();
        // A fresh Calendar keeps the current time of day; only year, month (zero-based) and day
        // are replaced.
        activity.calendar.set(activity.completedPickerYear, activity.completedPickerMonth,activity.completedPickerDay);
        activity.completedTimeField.setText(
                DateFormat.getDateFormat(activity.context).format(activity.calendar.getTime()));
    // completedDate must hold at least ten characters or substring throws. String.replace swaps
    // every occurrence of that ten-character text, not only the leading one.
    activity.pendingText = activity.timeFormat.format(activity.calendar.getTime());
        // Swap the yyyy-MM-dd part of the stored date for the picked date
        activity.completedDate= activity.completedDate.replace( activity.completedDate.substring(0, 10), activity.pendingText);
    // The shared scratch fields are nulled, so they carry values only during this callback.
    activity.dateFormat = null;
    activity.timeFormat = null;
    activity.pendingText = null;
        activity.calendar = null;
    }
}
