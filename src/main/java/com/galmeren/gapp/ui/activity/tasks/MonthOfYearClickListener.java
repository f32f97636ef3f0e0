/*
 * Handles clicks on the month-of-year radio in the recurrence screen. It unchecks the
 * yearly-instance and regenerate radios, then gives the month-of-year radio touch focus.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class MonthOfYearClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    MonthOfYearClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
    activity.yearlyInstanceRadio.setChecked(false);
    activity.regenerateRadio.setChecked(false);
    activity.monthOfYearRadio.requestFocusFromTouch();
    }
}
