/*
 * Dialog button listener with an empty click handler; pressing the button only dismisses the
 * dialog.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ReadMailNoOpListenerThree implements DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailNoOpListenerThree(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
