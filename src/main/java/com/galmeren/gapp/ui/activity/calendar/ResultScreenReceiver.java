package com.galmeren.gapp.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Screen on/off receiver of SearchEventResult: when the screen goes off it records the time and
 * asks for the PIN check on the next resume.
 */
final class ResultScreenReceiver extends BroadcastReceiver {

	final SearchEventResult owner;

	ResultScreenReceiver(SearchEventResult owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen-on broadcasts also arrive here and are ignored. Only screen-off stamps the time
		// and sets the flag the next resume consumes.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.pauseTime = Calendar.getInstance().getTimeInMillis();
			owner.pendingPinCheck = true;
		}
	}
}
