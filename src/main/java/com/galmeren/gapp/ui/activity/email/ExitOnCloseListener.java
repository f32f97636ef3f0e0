/*
 * Dialog listener that decides whether the ReadMail screen closes.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ExitOnCloseListener implements DialogInterface.OnClickListener {
	final ReadMail mail;

	ExitOnCloseListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A pending device wipe comes first: the flag is cleared so it is acted on once, and the
		// screen closes whatever resultCode holds.
		if (PolicyManager.deviceWipePending) {
			PolicyManager.deviceWipePending = false;
			mail.finish();
		} else {
			// Otherwise only a positive static resultCode closes it; zero or negative leaves the
			// screen open.
			if (ReadMail.resultCode > 0)
				mail.finish();
		}
	}
}
