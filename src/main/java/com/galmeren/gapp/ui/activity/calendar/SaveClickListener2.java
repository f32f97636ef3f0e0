/*
 * Click handler that saves the event being edited by calling the activity's saveEvent.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class SaveClickListener2 implements View.OnClickListener {
    SaveClickListener2(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void onClick(View v) {
        activity.saveEvent();
    }
}
