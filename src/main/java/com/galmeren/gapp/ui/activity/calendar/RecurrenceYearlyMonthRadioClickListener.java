/*
 * Opposite of the yearly-instance radio listener: clicking the yearly-month option unchecks
 * yearly-instance and moves touch focus to the yearly-month button.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

final class RecurrenceYearlyMonthRadioClickListener implements android.view.View.OnClickListener {

	final CalendarRecurrenceTypes recurrenceTypes;
	
	RecurrenceYearlyMonthRadioClickListener(CalendarRecurrenceTypes recurrenceTypes)
	{
		this.recurrenceTypes = recurrenceTypes;
	}
	
	@Override
	public final void onClick(View view) 
    {
		recurrenceTypes.yearlyInstanceRadio.setChecked(false);
        recurrenceTypes.yearlyMonthRadio.requestFocusFromTouch();
    }
	
}
