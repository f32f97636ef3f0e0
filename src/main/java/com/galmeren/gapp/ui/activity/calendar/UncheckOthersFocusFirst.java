/*
 * Click handler that unchecks endAfterRadio and endByRadio and focuses noEndRadio, so picking no
 * end date leaves the other two end options cleared.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class UncheckOthersFocusFirst implements android.view.View.OnClickListener {

    UncheckOthersFocusFirst(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onClick(View v) {
        recurrenceTypes.endAfterRadio.setChecked(false);
        recurrenceTypes.endByRadio.setChecked(false);
        recurrenceTypes.noEndRadio.requestFocusFromTouch();
    }
}
