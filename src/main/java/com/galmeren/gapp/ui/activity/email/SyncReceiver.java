package com.galmeren.gapp.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of ServerFolder: a screen turned off marks the folder screen so that
 * onResume runs the inactivity PIN check against the pause time.
 */
final class SyncReceiver extends BroadcastReceiver {
	final ServerFolder serverFolder;

	SyncReceiver(ServerFolder serverFolder) {
		this.serverFolder = serverFolder;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only screen off sets the flag, which ServerFolder names resumeFromPause; screen on is
		// ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			serverFolder.resumeFromPause = true;
	}
}
