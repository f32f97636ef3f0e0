/*
 * Negative-button listener for the mailto dialog built by MailtoLinkViewClient; a click does
 * nothing beyond the dialog's own dismissal.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class CancelNoOpListener implements DialogInterface.OnClickListener {
	final MailtoLinkViewClient parent;

	CancelNoOpListener(MailtoLinkViewClient parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
