/*
 * Single-choice list listener that shows instanceNames at the chosen index in the yearly instance
 * field, then cancels the dialog; the index must be within the array.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceYearlyInstanceSelectListener implements android.content.DialogInterface.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceYearlyInstanceSelectListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		recurrenceTypes.yearlyInstanceField.setText(recurrenceTypes.instanceNames[i]);
        dialog.cancel();
	}
	
}
