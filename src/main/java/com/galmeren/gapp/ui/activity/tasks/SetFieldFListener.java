/*
 * Chooser handler that writes ordinalNames[which] into yearlyInstanceField and cancels the dialog;
 * ordinalNames must follow the dialog's item order.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class SetFieldFListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	SetFieldFListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.yearlyInstanceField.setText(owner.ordinalNames[which]);
		dialog.cancel();
	}
}
