/*
 * Dialog button listener that ignores the click, so the dialog simply closes on press.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ReadMailNoOpListenerTwo implements DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailNoOpListenerTwo(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
