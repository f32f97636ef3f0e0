/*
 * Date picker callback that stores the picked date in recurrenceTypes.startCal and shows it in
 * endDateField in the "EEE M/d/yyyy" form, that is a short weekday name followed by
 * month/day/year.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class RecurrenceDateSetListener2 implements DatePickerDialog.OnDateSetListener {

    RecurrenceDateSetListener2(CalendarRecurrenceTypes recurrenceTypes) {
        this.recurrenceTypes = recurrenceTypes;
    }

    final CalendarRecurrenceTypes recurrenceTypes;

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        recurrenceTypes.formatter = new SimpleDateFormat("EEE M/d/yyyy");
        // monthOfYear is zero-based, as Calendar expects, so it is passed through unchanged; the
        // time-of-day fields of startCal keep their values.
        recurrenceTypes.startCal.set(year, monthOfYear, dayOfMonth);
        recurrenceTypes.endDateField.setText(recurrenceTypes.formatter.format(recurrenceTypes.startCal.getTime()));
        recurrenceTypes.formatter = null;
    }

}
