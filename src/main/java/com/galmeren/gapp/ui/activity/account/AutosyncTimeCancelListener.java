/*
 * Dialog cancel handler with an empty body; the press only dismisses the dialog and does not touch
 * the time settings.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AutosyncTimeCancelListener implements
		DialogInterface.OnClickListener {
	final AutosyncTimeSettings timeSettings;

	AutosyncTimeCancelListener(AutosyncTimeSettings settings) {
		this.timeSettings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		/* Noop */
	}
}
