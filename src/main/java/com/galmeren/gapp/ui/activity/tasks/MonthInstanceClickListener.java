/*
 * Handles clicks on the month-instance radio in the recurrence screen. It unchecks the
 * day-of-month and regenerate radios, then gives the month-instance radio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class MonthInstanceClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    MonthInstanceClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
    activity.dayOfMonthRadio.setChecked(false);
    activity.regenerateRadio.setChecked(false);
    activity.monthInstanceRadio.requestFocusFromTouch();
    }
}
