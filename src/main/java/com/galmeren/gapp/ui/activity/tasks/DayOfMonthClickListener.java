/*
 * Handles clicks on the day-of-month radio in the recurrence screen. It unchecks the
 * month-instance and regenerate radios, then gives the day-of-month radio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class DayOfMonthClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    DayOfMonthClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
    activity.monthInstanceRadio.setChecked(false);
    activity.regenerateRadio.setChecked(false);
    activity.dayOfMonthRadio.requestFocusFromTouch();
    }
}
