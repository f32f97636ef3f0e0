/*
 * Unregisters screenReceiver and then saves the recurrence. Any exception from unregistering, such
 * as the one thrown when the receiver is not registered, is swallowed, so saving still runs.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceUnregisterClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceUnregisterClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		try
        {
            recurrenceTypes.unregisterReceiver(recurrenceTypes.screenReceiver);
        }
        catch(Exception e) { }
        recurrenceTypes.saveRecurrence();
    }
	
}
