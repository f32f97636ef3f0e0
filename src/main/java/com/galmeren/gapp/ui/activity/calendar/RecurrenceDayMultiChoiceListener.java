/*
 * Keeps selectedDays in step with a multi-choice day dialog: each check or uncheck stores the new
 * state at the clicked item's index, which must lie within the array.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceDayMultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceDayMultiChoiceListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int i, boolean b) {
		recurrenceTypes.selectedDays[i] = b;
	}
	
}
