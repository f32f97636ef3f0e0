/*
 * Dialog button handler that puts focus back on the To field after the send handler warns that no
 * recipient address was entered.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class AddressWarningListener implements DialogInterface.OnClickListener {
	final ComposeSendClickListener listener;
	
	AddressWarningListener(ComposeSendClickListener listener) {
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		listener.email.toField.requestFocus();
	}
}
