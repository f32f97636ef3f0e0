/*
 * Mirror of the day-of-month radio listener: clicking the month-instance option unchecks
 * day-of-month and moves touch focus to the month-instance button.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceMonthInstanceRadioClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceMonthInstanceRadioClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.dayOfMonthRadio.setChecked(false);
        recurrenceTypes.monthInstanceRadio.requestFocusFromTouch();
    }
	
}
