/*
 * Dialog button listener that does nothing on click, leaving only the dialog's own dismissal.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ReadMailNoOpListenerOne implements DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailNoOpListenerOne(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
