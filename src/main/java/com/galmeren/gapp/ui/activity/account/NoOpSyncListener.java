/*
 * Dialog button handler for the settings list whose click does nothing, so the button press simply
 * closes the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class NoOpSyncListener implements DialogInterface.OnClickListener {
	final SettingsExpList settings;
	NoOpSyncListener(SettingsExpList s) {
		super();
		settings = s;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* Nothing to do */
	}

}
