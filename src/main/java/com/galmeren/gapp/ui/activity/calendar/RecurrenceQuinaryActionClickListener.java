/*
 * Passes each click straight to onQuinaryAction on the recurrence activity; the clicked view is
 * not inspected, so all attached views act alike.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceQuinaryActionClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceQuinaryActionClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
    @Override
    public final void onClick(View view) 
    {
		recurrenceTypes.onQuinaryAction();
    }
	
}
