/*
 * Chooser handler that writes monthNames[which] into yearlyInstanceMonthsField and cancels the
 * dialog; monthNames must follow the dialog's item order.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class SetFieldHListener implements DialogInterface.OnClickListener {
	
	final TaskRecurrenceTypes owner;
	
	SetFieldHListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.yearlyInstanceMonthsField.setText(owner.monthNames[which]);
		dialog.cancel();
	}
}
