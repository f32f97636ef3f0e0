/*
 * Chooser handler that writes ordinalNames[which] into monthlyInstanceField and cancels the
 * dialog; ordinalNames must follow the dialog's item order.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class SetFieldVListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	SetFieldVListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.monthlyInstanceField.setText(owner.ordinalNames[which]);
		dialog.cancel();
	}
}
