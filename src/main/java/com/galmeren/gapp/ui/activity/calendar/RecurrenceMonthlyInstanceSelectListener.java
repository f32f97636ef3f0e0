/*
 * Single-choice list listener that puts instanceNames at the chosen index into the monthly
 * instance field, then cancels the dialog; the index must be within instanceNames.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceMonthlyInstanceSelectListener implements android.content.DialogInterface.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceMonthlyInstanceSelectListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		recurrenceTypes.monthlyInstanceField.setText(recurrenceTypes.instanceNames[i]);
        dialog.cancel();
	}
	
}
