/*
 * Dialog click handler that asks the billing service about the item "ad_gapp" and opens the
 * owner's dialog 4 when it is not licensed.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class AdPromptListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	AdPromptListener(TaskReminderView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(!owner.billingService.isLicensed("ad_gapp")) {
			owner.showDialog(4);
		}
		// The clicked dialog closes whatever the license result.
		dialog.dismiss();
	}
}
