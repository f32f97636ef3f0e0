/*
 * Opens the date-time settings screen for the event's end time with request code 1, distinct from
 * the code 0 used for the start time, so the returned result can be told apart.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class NewEventEndTimeClickListener implements android.view.View.OnClickListener {

	final CalendarNewEvent calendarNewEvent;
	
	NewEventEndTimeClickListener(CalendarNewEvent calendarNewEvent)
	{
		this.calendarNewEvent = calendarNewEvent;
	}
	
	@Override
	public final void onClick(View view) 
    {
		Intent intent = new Intent(calendarNewEvent,
		CalendarEventDateTimeSettings.class);
		calendarNewEvent.startActivityForResult(intent, 1);
    }
	
}
