/*
 * Stores a time chosen in a time picker in the shared recurrence calendar and shows it in the
 * start-hour field in 12-hour form with an AM/PM marker.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class RecurrenceTimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceTimeSetListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onTimeSet(TimePicker timepicker, int i, int j) {
		recurrenceTypes.formatter = new SimpleDateFormat("hh:mm aaa");
        // HOUR_OF_DAY takes the picker's 24-hour value and only the hour and minute change; for
        // example, hour 14 and minute 5 display as 02:05 followed by the PM marker.
        recurrenceTypes.recurCal.set(Calendar.HOUR_OF_DAY, i);
        recurrenceTypes.recurCal.set(Calendar.MINUTE, j);
        recurrenceTypes.startHourField.setText(recurrenceTypes.formatter.format(recurrenceTypes.recurCal.getTime()));
        recurrenceTypes.formatter = null;
	}
	
}
