package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * The account is marked confirmed first, so the version check runs with a confirmed account.
 */
final class YesListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;
	YesListener(AccountSettings a) {
		super();
		settings = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		settings.account.setConfirmed(1);
    	AccountSettings.startVersionCheck(settings);
	}

}
