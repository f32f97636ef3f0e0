package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

/**
 * Handles clicks on the yearly-instance radio in the recurrence screen. It unchecks the
 * month-of-year and regenerate radios, then gives the yearly-instance radio touch focus.
 */
final class YearlyInstanceClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    YearlyInstanceClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
    activity.monthOfYearRadio.setChecked(false);
    activity.regenerateRadio.setChecked(false);
    activity.yearlyInstanceRadio.requestFocusFromTouch();
    }
}
