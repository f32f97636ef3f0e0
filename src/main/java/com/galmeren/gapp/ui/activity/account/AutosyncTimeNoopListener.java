/*
 * Dialog button handler with an empty body; the press only dismisses the dialog and leaves the
 * time settings unchanged.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AutosyncTimeNoopListener implements DialogInterface.OnClickListener {
	final AutosyncTimeSettings timeSettings;

	AutosyncTimeNoopListener(AutosyncTimeSettings settings) {
		this.timeSettings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		/* Noop */
	}
}
