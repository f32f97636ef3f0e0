/*
 * Dialog button listener that only cancels the dialog it belongs to, leaving the recurrence state
 * untouched; the stored CalendarRecurrenceTypes reference is not used.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class RecurrenceCancelClickListener implements android.content.DialogInterface.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceCancelClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
    {
        dialog.cancel();
    }
	
}
