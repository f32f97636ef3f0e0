/*
 * List dialog handler that writes monthNames[which] into the yearly month field and then cancels
 * the dialog; the dialog's items must follow the same order as monthNames.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceIntervalSelector implements DialogInterface.OnClickListener {

    RecurrenceIntervalSelector(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        recurrenceTypes.yearlyInstanceMonthField.setText(recurrenceTypes.monthNames[which]);
        dialog.cancel();

    }
}
