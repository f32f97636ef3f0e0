package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

/**
 * Click handler that only forwards to the static showWeekDaysDialog on TaskRecurrenceTypes,
 * passing the activity it was built with.
 */
final class WeekDaysClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    WeekDaysClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showWeekDaysDialog(activity);
    }
}
