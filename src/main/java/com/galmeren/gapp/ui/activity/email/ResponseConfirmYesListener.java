/*
 * Yes button of the elapsed-meeting dialog: unregisters the screen receiver, ignoring a failure,
 * then finishes ReadMail with result code 1, the same result as an on-time response.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ResponseConfirmYesListener implements DialogInterface.OnClickListener {
	final ResponseClickListener parent;

	ResponseConfirmYesListener(ResponseClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			parent.mail.unregisterReceiver(parent.mail.screenReceiver);
		} catch (Exception ex) {
		}
		ReadMail.resultCode = 1;
		ReadMail.finishWithResult(parent.mail);
	}
}
