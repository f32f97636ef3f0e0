/*
 * Dialog button handler for the SyncChooseDays screen that finishes the screen only while
 * PolicyManager.deviceWipePending is set; otherwise the press just closes the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishIfCanceledListener implements DialogInterface.OnClickListener {
	final SyncChooseDays days;
	FinishIfCanceledListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (PolicyManager.deviceWipePending)
			days.finish();
	}

}
