/*
 * Time picker callback that sets the hour and minute on recurrenceTypes.endCal. It shows the
 * result in endHourField using "hh:mm aaa", a 12-hour clock with an AM/PM marker.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class RecurrenceTimeSetListener2 implements TimePickerDialog.OnTimeSetListener {

    RecurrenceTimeSetListener2(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        recurrenceTypes.formatter = new SimpleDateFormat("hh:mm aaa");
        // HOUR_OF_DAY takes the picker's 0–23 value, so 15:05 shows as "03:05 PM" in an English
        // locale; the date part of endCal is not touched.
        recurrenceTypes.endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        recurrenceTypes.endCal.set(Calendar.MINUTE, minute);
        recurrenceTypes.endHourField.setText(recurrenceTypes.formatter.format(recurrenceTypes.endCal.getTime()));
        recurrenceTypes.formatter = null;
    }

}
