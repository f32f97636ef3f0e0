/*
 * Asks the recurrence activity to show its dialog with id 1; which dialog that id produces is
 * decided by the activity's dialog creation.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialogOneClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceShowDialogOneClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.showDialog(1);
    }
	
}
