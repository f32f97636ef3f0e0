/*
 * Dialog click handler that opens the owner's dialog 4 when its billing service reports licenseKey
 * as not licensed, and dismisses the clicked dialog either way.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class LicenseRetryListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	LicenseRetryListener(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(!owner.billingService.isLicensed(owner.licenseKey)) {
			owner.showDialog(4);
		}
		dialog.dismiss();
	}
}
