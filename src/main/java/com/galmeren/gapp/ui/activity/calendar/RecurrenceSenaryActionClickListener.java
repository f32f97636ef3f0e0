/*
 * Routes any click to onSenaryAction on the recurrence activity, ignoring the clicked view, so
 * views sharing this listener trigger the same action.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceSenaryActionClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceSenaryActionClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
    @Override
    public final void onClick(View view) 
    {
		recurrenceTypes.onSenaryAction();
    }
	
}
