/*
 * Click handler that only forwards to the static showMonthlyDayTypeDialog on TaskRecurrenceTypes,
 * passing the activity it was built with.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class MonthlyWeekDayClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    MonthlyWeekDayClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showMonthlyDayTypeDialog(activity);
    }
}
