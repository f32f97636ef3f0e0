/*
 * Dialog button listener that cancels the dialog stored on the reader of its
 * MeetingResponseListener parent.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final MeetingResponseListener parent;

	CancelDialogListener2(MeetingResponseListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.reader.dialog.cancel();
	}

}
