/*
 * Click handler that only forwards to the static showMonthDialog on TaskRecurrenceTypes, passing
 * the activity it was built with.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class MonthsOfYearClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    MonthsOfYearClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showMonthDialog(activity);
    }
}
