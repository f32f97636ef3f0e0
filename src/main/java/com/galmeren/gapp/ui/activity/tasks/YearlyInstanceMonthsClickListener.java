package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

/**
 * Click handler that only forwards to the static showYearlyMonthDialog on TaskRecurrenceTypes,
 * passing the activity it was built with.
 */
final class YearlyInstanceMonthsClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    YearlyInstanceMonthsClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showYearlyMonthDialog(activity);
    }
}
