package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

/**
 * OK finishes the account screen only while a device wipe is pending. Otherwise the dialog just
 * closes.
 */
final class AlertOkListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;
	AlertOkListener(AccountSettings a) {
		super();
		settings = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (PolicyManager.deviceWipePending) {
			/* We have closed the dialog, so we can finish the activity */
    		settings.finish();        		
    	}
	}

}
