/*
 * Single-choice list listener that shows dayTypes at the chosen index in the monthly weekday
 * field, then cancels the dialog; the index must fall within dayTypes.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceMonthlyWeekdaySelectListener implements android.content.DialogInterface.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceMonthlyWeekdaySelectListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		recurrenceTypes.monthlyWeekdayField.setText(recurrenceTypes.dayTypes[i]);
		dialog.cancel();
	}
	
}
