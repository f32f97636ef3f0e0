/*
 * On click, moves touch focus to the recurrence field and opens the recurrence choice list held by
 * the activity.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class FocusGClickListener implements View.OnClickListener {
    FocusGClickListener(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void onClick(View v) {
        activity.recurrenceEdit.requestFocusFromTouch();
        // The static helper takes the activity as a parameter because this listener is not an
        // inner class of it.
        CalendarEventAddEdit.showRecurrenceChoices(activity);
    }
}
