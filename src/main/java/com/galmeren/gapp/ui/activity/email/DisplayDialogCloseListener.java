/*
 * Dialog button handler for WebViewDisplay that closes the activity after a format error or while
 * a device wipe is pending; otherwise only the dialog closes.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class DisplayDialogCloseListener implements DialogInterface.OnClickListener {
	final WebViewDisplay display;
	
	DisplayDialogCloseListener(WebViewDisplay display) {
		this.display = display;
	}
	
	public void onClick (DialogInterface dialog, int which) {
		//Close the activity 
		if (display.formatError)
			display.finish();
		if (PolicyManager.deviceWipePending)
			display.finish();
	}
}
