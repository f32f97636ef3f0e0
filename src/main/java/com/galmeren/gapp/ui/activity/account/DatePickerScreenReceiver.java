package com.galmeren.gapp.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

/**
 * Screen-off receiver of OutOfOfficeDatePicker. It records when the screen went off and marks the
 * pause, so that onResume checks the PIN timeout from that moment.
 */
final class DatePickerScreenReceiver extends BroadcastReceiver {
	final OutOfOfficeDatePicker picker;

	DatePickerScreenReceiver(OutOfOfficeDatePicker picker) {
		this.picker = picker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			picker.pausedAtMillis = Calendar.getInstance().getTimeInMillis();
			EASSync.isPaused = true;
			picker.pendingCheck = true;
		}
	}
}
