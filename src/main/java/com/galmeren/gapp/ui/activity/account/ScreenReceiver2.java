package com.galmeren.gapp.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

/**
 * Screen-off receiver of QuickMessagesView. It records when the screen went off and marks the
 * pause, so that onResume checks the PIN timeout from that moment.
 */
final class ScreenReceiver2 extends BroadcastReceiver {
	final QuickMessagesView view;

	ScreenReceiver2(QuickMessagesView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			view.pausedAtMillis = Calendar.getInstance().getTimeInMillis();
			EASSync.appInBackground = true;
			view.checkPinOnResume = true;
		}
	}
}
