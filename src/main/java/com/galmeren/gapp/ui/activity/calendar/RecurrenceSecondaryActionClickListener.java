/*
 * Forwards a click to onSecondaryAction on the recurrence activity; which view was clicked makes
 * no difference, since the view argument is ignored.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceSecondaryActionClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceSecondaryActionClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
    @Override
    public final void onClick(View view) 
    {
		recurrenceTypes.onSecondaryAction();
    }
	
}
