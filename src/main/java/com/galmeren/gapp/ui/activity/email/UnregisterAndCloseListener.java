/*
 * Dialog button listener that unregisters the reader's screen receiver, ignoring any failure, then
 * finishes ReadMail with static result code 3 through finishWithResult.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class UnregisterAndCloseListener implements DialogInterface.OnClickListener {
	final MeetingResponseListener parent;

	UnregisterAndCloseListener(MeetingResponseListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		try {
			parent.reader.unregisterReceiver(parent.reader.screenReceiver);
		} catch (Exception ex) {
		}
		ReadMail.resultCode = 3;
		ReadMail.finishWithResult(parent.reader);

	}
}
