/*
 * Pairs the yearly radio buttons: clicking the yearly-instance option unchecks the yearly-month
 * option and moves touch focus to the yearly-instance button.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceYearlyInstanceRadioClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceYearlyInstanceRadioClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.yearlyMonthRadio.setChecked(false);
        recurrenceTypes.yearlyInstanceRadio.requestFocusFromTouch();
    }
	
}
