/*
 * Opens the date-time settings screen for the start time with request code 0; the end-time
 * listener opens the same screen with code 1, so only the code tells the results apart.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class NewEventStartTimeClickListener implements android.view.View.OnClickListener {

	final CalendarNewEvent calendarNewEvent;
	
	NewEventStartTimeClickListener(CalendarNewEvent calendarNewEvent)
	{
		this.calendarNewEvent = calendarNewEvent;
	}
	
	@Override
	public final void onClick(View view) 
    {
		Intent intent = new Intent(calendarNewEvent, CalendarEventDateTimeSettings.class);
		calendarNewEvent.startActivityForResult(intent, 0);
    }
	
}
