/*
 * Any click on a view carrying this listener calls onQuaternaryAction on the recurrence activity,
 * without looking at which view was clicked.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceQuaternaryActionClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceQuaternaryActionClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.onQuaternaryAction();
    }
	
}
