/*
 * Writes a date chosen in a date picker into the shared recurrence calendar and shows it in the
 * start field as a short weekday name followed by unpadded month/day/year.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class RecurrenceDateSetListener implements android.app.DatePickerDialog.OnDateSetListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceDateSetListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
		recurrenceTypes.formatter = new SimpleDateFormat("EEE M/d/yyyy");
        // DatePicker passes a zero-based month, which Calendar.set also expects, so no adjustment
        // is needed; the formatter field only holds a value during this call.
        recurrenceTypes.recurCal.set(i, j, k);
        recurrenceTypes.startTimeField.setText(recurrenceTypes.formatter.format(recurrenceTypes.recurCal.getTime()));
        recurrenceTypes.formatter = null;
	}
	
}
