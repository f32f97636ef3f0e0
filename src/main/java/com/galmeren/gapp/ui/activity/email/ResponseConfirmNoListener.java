/*
 * No button of the elapsed-meeting dialog: cancels the dialog stored in mail.dialog, leaving
 * resultCode unchanged and the screen open.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ResponseConfirmNoListener implements DialogInterface.OnClickListener {
	final ResponseClickListener parent;

	ResponseConfirmNoListener(ResponseClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.mail.dialog.cancel();
	}
}
