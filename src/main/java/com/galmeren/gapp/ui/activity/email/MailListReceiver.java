package com.galmeren.gapp.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of SearchMailList: a screen turned off marks the list so that its next
 * onResume checks the inactivity time for the PIN.
 */
final class MailListReceiver extends BroadcastReceiver {
	final SearchMailList list;

	MailListReceiver(SearchMailList list) {
		this.list = list;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The flag stays set until the list's next onResume reads it. Screen-on broadcasts change
		// nothing.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			list.pinCheckPending = true;
	}
}
