package com.galmeren.gapp.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen receiver of ContactList: when the screen goes off it sets pinCheckPending, so the next onResume asks
 * for the PIN by the inactivity timeout alone.
 */
final class ScreenStateReceiver4 extends BroadcastReceiver {
	final ContactList owner;

	ScreenStateReceiver4(ContactList owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen-on broadcasts do nothing. Several screen-offs before the next resume just set the
		// same flag again.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.pinCheckPending = true;
		}
	}
}
