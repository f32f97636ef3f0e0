package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.gapp.ui.activity.EASSync;

import java.util.Calendar;

/**
 * Screen-off receiver of SettingsExpList, EmailPreferences, EmailFilters and Advanced. It records
 * when the screen went off and marks the pause with the flag that screen's onResume reads, so the
 * PIN timeout is checked from that moment.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	final Activity host;

	ScreenStateReceiver(Activity host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			return;
		long now = Calendar.getInstance().getTimeInMillis();
		if (host instanceof SettingsExpList) {
			((SettingsExpList) host).pauseTimeMillis = now;
			EASSync.resumeCheckNeeded = true;
			((SettingsExpList) host).resumedFromPause = true;
		} else if (host instanceof EmailPreferences) {
			((EmailPreferences) host).pauseTimeMillis = now;
			EASSync.resumeCheck = true;
			((EmailPreferences) host).pinPending = true;
		} else if (host instanceof EmailFilters) {
			((EmailFilters) host).pauseTime = now;
			EASSync.appPaused = true;
			((EmailFilters) host).pinCheckPending = true;
		} else if (host instanceof Advanced) {
			((Advanced) host).pausedAtMillis = now;
			EASSync.paused = true;
			((Advanced) host).pinCheckPending = true;
		}
	}
}
