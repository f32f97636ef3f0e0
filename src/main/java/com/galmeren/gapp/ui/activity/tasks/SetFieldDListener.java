/*
 * Month chooser handler that writes monthNames[which] into monthsOfYearField and cancels the
 * dialog; monthNames must follow the dialog's item order.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class SetFieldDListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;

	SetFieldDListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.monthsOfYearField.setText(owner.monthNames[which]);
		dialog.cancel();
	}
}
