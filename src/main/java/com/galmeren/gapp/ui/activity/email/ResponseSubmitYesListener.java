/*
 * Yes button of the elapsed-meeting dialog from ResponseSubmitListener: unregisters the screen
 * receiver, ignoring failures, and finishes ReadMail with result code 2.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ResponseSubmitYesListener implements DialogInterface.OnClickListener {
	final ResponseSubmitListener parent;

	ResponseSubmitYesListener(ResponseSubmitListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			parent.mail.unregisterReceiver(parent.mail.screenReceiver);
		} catch (Exception ex) {
		}
		ReadMail.resultCode = 2;
		ReadMail.finishWithResult(parent.mail);
	}

}
