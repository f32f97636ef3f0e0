package com.galmeren.gapp.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

/**
 * Screen-off receiver of ScheduledList. It records when the screen went off and marks the
 * pause, so that onResume checks the PIN timeout from that moment.
 */
final class ScheduledListScreenReceiver extends BroadcastReceiver {
	final ScheduledList list;

	ScheduledListScreenReceiver(ScheduledList list) {
		this.list = list;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			list.pauseTimeMillis = Calendar.getInstance().getTimeInMillis();
			EASSync.wasPaused = true;
			list.checkPinOnResume = true;
		}
	}
}
