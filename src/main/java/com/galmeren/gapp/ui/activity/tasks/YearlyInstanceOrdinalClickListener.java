package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

/**
 * Click handler that only forwards to the static showYearlyOrdinalDialog on TaskRecurrenceTypes,
 * passing the activity it was built with.
 */
final class YearlyInstanceOrdinalClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    YearlyInstanceOrdinalClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showYearlyOrdinalDialog(activity);
    }
}
