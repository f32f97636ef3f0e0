/*
 * On click, asks the recurrence activity to show its dialog with id 3; the dialog built for that
 * id comes from the activity's dialog creation.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialogThreeClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceShowDialogThreeClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.showDialog(3);
    }
	
}
