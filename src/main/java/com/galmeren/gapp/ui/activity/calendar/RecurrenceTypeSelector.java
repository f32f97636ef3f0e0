/*
 * List dialog handler that puts dayTypes[which] into the yearly weekday field and then cancels the
 * dialog; which must be a valid index into dayTypes.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceTypeSelector implements DialogInterface.OnClickListener {

    RecurrenceTypeSelector(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        recurrenceTypes.yearlyWeekdayField.setText(recurrenceTypes.dayTypes[which]);
        dialog.cancel();

    }
}
