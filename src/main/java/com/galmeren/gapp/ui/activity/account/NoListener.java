/*
 * Dialog button handler whose click does nothing, so pressing that button simply lets the dialog
 * close.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class NoListener implements DialogInterface.OnClickListener {
	final AccountSettings settings;
	NoListener(AccountSettings a) {
		super();
		settings = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		/* Nothing to do */	
	}

}
