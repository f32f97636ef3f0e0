package com.galmeren.gapp.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

/**
 * Screen-off receiver of OutOfOffice. It records when the screen went off and marks the
 * pause, so that onResume checks the PIN timeout from that moment.
 */
final class OutOfOfficeScreenReceiver extends BroadcastReceiver {
	final OutOfOffice office;

	OutOfOfficeScreenReceiver(OutOfOffice office) {
		this.office = office;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			office.pausedAtMillis = Calendar.getInstance().getTimeInMillis();
			EASSync.checkPinOnResume = true;
			office.pendingPinCheck = true;
		}
	}
}
