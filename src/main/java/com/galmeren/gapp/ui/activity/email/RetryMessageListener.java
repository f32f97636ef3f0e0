/*
 * OK button of ReadMailHandler's code-4 alert; it posts code 5 to ReadMail's uiHandler, which
 * ReadMailHandler maps to the stored-message dialog.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class RetryMessageListener implements DialogInterface.OnClickListener {
	final ReadMailHandler parent;

	RetryMessageListener(ReadMailHandler parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.mail.uiHandler.sendEmptyMessage(5);
	}
}
