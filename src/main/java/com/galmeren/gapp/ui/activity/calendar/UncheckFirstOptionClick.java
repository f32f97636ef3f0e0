/*
 * Click handler that unchecks everyDayRadio and gives touch focus to everyWeekdayRadio, so the two
 * daily choices behave as an exclusive pair.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class UncheckFirstOptionClick implements android.view.View.OnClickListener {

    UncheckFirstOptionClick(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onClick(View v) {
        recurrenceTypes.everyDayRadio.setChecked(false);
        recurrenceTypes.everyWeekdayRadio.requestFocusFromTouch();

    }
}
