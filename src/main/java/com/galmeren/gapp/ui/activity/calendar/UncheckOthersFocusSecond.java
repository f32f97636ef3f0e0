/*
 * Click handler that unchecks noEndRadio and endByRadio and focuses endAfterRadio, so end-after
 * remains the only end option still checked.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class UncheckOthersFocusSecond implements android.view.View.OnClickListener {

    UncheckOthersFocusSecond(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onClick(View v) {
        recurrenceTypes.noEndRadio.setChecked(false);
        recurrenceTypes.endByRadio.setChecked(false);
        recurrenceTypes.endAfterRadio.requestFocusFromTouch();

    }
}
