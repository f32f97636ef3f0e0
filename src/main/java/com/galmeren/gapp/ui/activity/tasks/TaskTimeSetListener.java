/*
 * Time-picker callback for the reminder. It shows the picked time in reminderTimeField as 12-hour
 * hh:mm with an AM/PM marker, and writes it as 24-hour HH:mm over characters 11 to 15 of
 * reminderDateTime.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class TaskTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TaskAddEdit activity;
    
    TaskTimeSetListener(TaskAddEdit activity)
    {
        this.activity = activity;
    }
    
    public final void onTimeSet(TimePicker picker, int hourOfDay, int minute)
    {
    activity.reminderPickerHour = hourOfDay;
        activity.reminderPickerMinute = minute;
        activity.displayFormat = new SimpleDateFormat("hh:mm aaa");
        // The stored HH:mm text is formatted with Locale.US, while the displayed text uses the
        // device's default locale.
        activity.isoFormat = new SimpleDateFormat("HH:mm", Locale.US);
        activity.calendar = Calendar.getInstance();
        activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        activity.calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed; only the hour and minute fields of the current date are changed.
        activity.calendar.set(Calendar.SECOND, 0);
    activity.pendingText = activity.displayFormat.format(activity.calendar.getTime());
        activity.reminderTimeField.setText(activity.pendingText);
    activity.pendingText = null;
        // For example, picking 14:05 shows 02:05 PM and stores 14:05. reminderDateTime needs at
        // least 16 characters, and replace swaps every occurrence of the old HH:mm text.
        activity.pendingText = activity.isoFormat.format(activity.calendar.getTime());
        // Swap the HH:mm part of the stored date-time for the picked time
        activity.reminderDateTime =  activity.reminderDateTime.replace( activity.reminderDateTime.substring(11, 16), activity.pendingText);
    // The shared scratch fields are nulled, so they hold values only during this callback.
    activity.isoFormat = null;
    activity.displayFormat = null;
        activity.calendar = null;
        activity.pendingText = null;
    }
}
