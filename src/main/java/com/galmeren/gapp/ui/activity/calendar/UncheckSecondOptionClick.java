/*
 * Click handler that unchecks everyWeekdayRadio and focuses everyDayRadio; it is the reverse of
 * UncheckFirstOptionClick, which keeps the two daily options mutually exclusive.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class UncheckSecondOptionClick implements android.view.View.OnClickListener {

    UncheckSecondOptionClick(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onClick(View v) {
        recurrenceTypes.everyWeekdayRadio.setChecked(false);
        recurrenceTypes.everyDayRadio.requestFocusFromTouch();

    }
}
