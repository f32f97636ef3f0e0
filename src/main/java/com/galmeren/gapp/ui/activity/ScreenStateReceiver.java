package com.galmeren.gapp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Screen receiver of the menu: when the screen goes off the time is kept, so that on return the
 * PIN is asked once the account's inactive time has passed.
 */
final class ScreenStateReceiver extends BroadcastReceiver {

	final MenuGrid grid;

	ScreenStateReceiver(MenuGrid grid) {
		this.grid = grid;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			grid.onPause = Calendar.getInstance().getTimeInMillis();
			grid.pauseget = true;
			EASSync.flgCheckPin = true;
		}
	}
}
