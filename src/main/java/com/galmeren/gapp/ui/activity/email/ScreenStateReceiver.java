package com.galmeren.gapp.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of ComposeEmail and EmailAttachments: a screen turned off marks the
 * screen so that its next onResume checks the inactivity time for the PIN.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	/**
	 * Each constructor sets one owner; the other stays null.
	 */
	private ComposeEmail email;
	private EmailAttachments attachments;

	ScreenStateReceiver(ComposeEmail email) {
		this.email = email;
	}

	ScreenStateReceiver(EmailAttachments attachments) {
		this.attachments = attachments;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			return;
		// The last branch needs attachments to be set; EmailAttachments keeps its mark in
		// resumedFromPause.
		if (email != null)
			email.pinCheckPending = true;
		else
			attachments.resumedFromPause = true;
	}
}
