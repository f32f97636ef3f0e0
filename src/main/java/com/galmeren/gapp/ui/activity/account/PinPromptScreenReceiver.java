package com.galmeren.gapp.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

/**
 * Screen-off receiver of PinPrompt. It records when the screen went off and marks the pause, so
 * that onResume checks the PIN timeout from that moment.
 */
final class PinPromptScreenReceiver extends BroadcastReceiver {
	final PinPrompt screen;

	PinPromptScreenReceiver(PinPrompt screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			screen.pauseTimeMillis = Calendar.getInstance().getTimeInMillis();
			EASSync.pinPromptPending = true;
			screen.pendingLock = true;
		}
	}
}
