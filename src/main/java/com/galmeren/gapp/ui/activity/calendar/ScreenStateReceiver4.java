package com.galmeren.gapp.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of CalendarWeekView: when the screen goes off it asks for the PIN check
 * on the next resume; onPause has recorded the time.
 */
final class ScreenStateReceiver4 extends BroadcastReceiver {

	final CalendarWeekView owner;

	ScreenStateReceiver4(CalendarWeekView owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the flag is set here. The time the check measures from is the one onPause recorded.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.resumeCheckPending = true;
		}
	}
}
