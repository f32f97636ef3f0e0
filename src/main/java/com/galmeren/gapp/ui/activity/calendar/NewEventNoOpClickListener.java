/*
 * Click listener whose onClick ignores every click; it keeps the CalendarNewEvent it is built with
 * but never reads it.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class NewEventNoOpClickListener implements android.view.View.OnClickListener {

	final CalendarNewEvent calendarNewEvent;
	
	NewEventNoOpClickListener(CalendarNewEvent calendarNewEvent)
	{
		this.calendarNewEvent = calendarNewEvent;
	}
	
	@Override
	public final void onClick(View view) 
    {
    	// Intentionally does nothing.
    }
	
}
