package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

/**
 * Click handler that only forwards to the static showYearlyDayTypeDialog on TaskRecurrenceTypes,
 * passing the activity it was built with.
 */
final class YearlyWeekDayClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    YearlyWeekDayClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showYearlyDayTypeDialog(activity);
    }
}
