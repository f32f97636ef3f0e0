/*
 * Date picker callback that stores the picked date in the owner's startCalendar and shows it,
 * formatted, in endDateField.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	final TaskRecurrenceTypes owner;
	
	DateSetListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {						
		owner.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");		
		// monthOfYear arrives zero-based, which is what Calendar.set expects, so it is passed on
		// unchanged.
		owner.startCalendar.set(year, monthOfYear, dayOfMonth);				
		owner.endDateField.setText(owner.dateFormat.format(owner.startCalendar.getTime()));	
		// The shared dateFormat field holds the formatter only for the length of this call.
		owner.dateFormat = null;
	}
}
