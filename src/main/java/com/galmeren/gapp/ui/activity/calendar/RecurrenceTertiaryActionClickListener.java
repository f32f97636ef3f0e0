/*
 * Forwards each click to onTertiaryAction on the recurrence activity; the view argument is unused,
 * so every view with this listener triggers the same action.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceTertiaryActionClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceTertiaryActionClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
    @Override
    public final void onClick(View view) 
    {
		recurrenceTypes.onTertiaryAction();
    }
	
}
