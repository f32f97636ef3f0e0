/*
 * Makes the end-by option exclusive: a click unchecks the no-end and end-after radio buttons, then
 * moves touch focus to the end-by button.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceUncheckDaysClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceUncheckDaysClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.noEndRadio.setChecked(false);
        recurrenceTypes.endAfterRadio.setChecked(false);
        recurrenceTypes.endByRadio.requestFocusFromTouch();
    }
	
}
