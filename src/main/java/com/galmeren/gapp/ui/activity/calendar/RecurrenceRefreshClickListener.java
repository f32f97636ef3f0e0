/*
 * Calls refresh on the recurrence activity for any click; RecurrenceSelectDayOkListener triggers
 * the same refresh after the no-day-selected alert.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceRefreshClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceRefreshClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
    @Override
    public final void onClick(View view) 
    {
		recurrenceTypes.refresh();
    }
	
}
