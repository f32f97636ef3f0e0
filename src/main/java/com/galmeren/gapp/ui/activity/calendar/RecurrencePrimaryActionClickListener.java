/*
 * Forwards a click to onPrimaryAction on the recurrence activity; the clicked view is ignored, so
 * every view using this listener triggers the same action.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrencePrimaryActionClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrencePrimaryActionClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
    @Override
    public final void onClick(View view) 
    {
		recurrenceTypes.onPrimaryAction();
    }
	
}
