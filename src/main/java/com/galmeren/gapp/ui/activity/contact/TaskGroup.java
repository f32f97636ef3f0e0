package com.galmeren.gapp.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen receiver of DisplayContact: when the screen goes off it sets pendingPinCheck, so the next onResume asks
 * for the PIN by the inactivity timeout alone.
 */
final class TaskGroup extends BroadcastReceiver {
	final DisplayContact owner;

	TaskGroup(DisplayContact owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen-on broadcasts do nothing. Repeated screen-offs before the next resume just set
		// the same flag again.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.pendingPinCheck = true;
		}
	}
}
