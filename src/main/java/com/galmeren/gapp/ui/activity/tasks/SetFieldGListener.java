/*
 * Chooser handler that writes dayTypeNames[which] into yearlyWeekDayField and cancels the dialog;
 * dayTypeNames must follow the dialog's item order.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class SetFieldGListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	SetFieldGListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.yearlyWeekDayField.setText(owner.dayTypeNames[which]);
		dialog.cancel();
	}		
}
