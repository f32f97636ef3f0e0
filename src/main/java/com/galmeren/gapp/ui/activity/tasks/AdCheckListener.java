/*
 * Dialog click handler that asks the owner's billing service whether licenseKey is licensed and
 * opens the owner's dialog 4 when it is not.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class AdCheckListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	AdCheckListener(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(!owner.billingService.isLicensed(owner.licenseKey)) {
			owner.showDialog(4);
		}
		// The clicked dialog is dismissed in either case.
		dialog.dismiss();
	}
}
