/*
 * Click handler that only forwards to the static showMonthlyOrdinalDialog on TaskRecurrenceTypes,
 * passing the activity it was built with.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class MonthlyInstanceClickListener implements View.OnClickListener {
    final TaskRecurrenceTypes activity;
    
    MonthlyInstanceClickListener(TaskRecurrenceTypes activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        TaskRecurrenceTypes.showMonthlyOrdinalDialog(activity);
    }
}
