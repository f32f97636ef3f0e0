/*
 * Single-choice list listener that puts monthNames at the chosen index into the yearly month
 * field, then cancels the dialog; the index must lie within monthNames.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceYearlyMonthSelectListener implements android.content.DialogInterface.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceYearlyMonthSelectListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i) {
		recurrenceTypes.yearlyMonthField.setText(recurrenceTypes.monthNames[i]);
        dialog.cancel();
	}
	
}
