/*
 * Click handler that runs the activity's static runSafely step and prints any Exception instead of
 * letting it reach the UI thread.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class SafeClickListener implements View.OnClickListener {
    SafeClickListener(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void onClick(View v) {
        try {
            CalendarEventAddEdit.runSafely(activity);
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown by the step still propagates.
            e.printStackTrace();
        }
    }
}
