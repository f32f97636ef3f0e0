/*
 * Done button handler for the weekday chooser: when hasSelectedDay reports a selection it closes
 * the chooser and refreshes the weekday field, otherwise it shows an alert.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.gapp.ui.activity.R;

final class DoneClickListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	DoneClickListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(TaskRecurrenceTypes.hasSelectedDay(owner)) {
			dialog.cancel();
			TaskRecurrenceTypes.updateWeekDaysField(owner);
		} else {
			// With no day chosen, an alert with the select_one_day text appears, and its OK button
			// (OkClickListener) opens the weekday chooser again.
			AlertDialog adlg = new AlertDialog.Builder(owner.context).create();
		    adlg.setMessage(owner.getString(R.string.select_one_day));
		    adlg.setButton("OK", new OkClickListener(this));
		    adlg.show();			
		}
	}
}
