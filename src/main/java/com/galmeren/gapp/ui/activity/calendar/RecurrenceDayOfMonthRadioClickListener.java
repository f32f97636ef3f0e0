/*
 * Makes the day-of-month and month-instance radio buttons behave as a pair: clicking day-of-month
 * unchecks the month-instance option and moves focus to day-of-month.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceDayOfMonthRadioClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceDayOfMonthRadioClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.monthInstanceRadio.setChecked(false);
        recurrenceTypes.dayOfMonthRadio.requestFocusFromTouch();
    }
	
}
