package com.galmeren.gapp.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of EmailExpList: a screen turned off sets checkInactivity, so the next
 * onResume measures the time since onPause against the account's inactivity limit.
 */
final class ScreenStateReceiver2 extends BroadcastReceiver {
	final EmailExpList list;

	ScreenStateReceiver2(EmailExpList list) {
		this.list = list;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only screen off sets the flag; nothing here clears it, and screen on is ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			list.checkInactivity = true;
	}
}
