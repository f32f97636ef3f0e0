/*
 * Requests dialog id 2 from the recurrence activity on each click; the activity decides from that
 * id which dialog to build and show.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceShowDialogTwoClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceShowDialogTwoClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.showDialog(2);
    }
	
}
