/*
 * Opens the ReminderSettings screen from the new-event activity with request code 2, separate from
 * codes 0 and 1 used for the start and end times.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class NewEventReminderClickListener implements android.view.View.OnClickListener {

	final CalendarNewEvent calendarNewEvent;
	
	NewEventReminderClickListener(CalendarNewEvent calendarNewEvent)
	{
		this.calendarNewEvent = calendarNewEvent;
	}
	
	@Override
	public final void onClick(View view) 
    {
		Intent intent = new Intent(calendarNewEvent, ReminderSettings.class);
		calendarNewEvent.startActivityForResult(intent, 2);
    }
	
}
