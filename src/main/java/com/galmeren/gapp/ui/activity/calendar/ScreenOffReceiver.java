package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.util.Calendar;

/**
 * Screen on/off receiver of the calendar screens that have no receiver of their own. It keeps the
 * time the screen was left and, on resume, asks for the PIN the same way as the week view.
 */
final class ScreenOffReceiver extends BroadcastReceiver {

	/**
	 * Stays 0 until the first screen-off or pause.
	 */
	long pausedAt = 0;
	boolean screenOff = false;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// Screen-off sets the time too, so the timeout counts from when the screen went dark.
			pausedAt = Calendar.getInstance().getTimeInMillis();
			screenOff = true;
		}
	}

	/**
	 * Called from the owner's onPause.
	 */
	final void paused() {
		// Stamped here as well, so leaving without the screen going off still starts the
		// inactivity timeout.
		pausedAt = Calendar.getInstance().getTimeInMillis();
		EASSync.paused = true;
	}

	/**
	 * Called from the owner's onResume: registers for screen on and off, then runs the PIN check
	 * when the app was paused and not brought back by one of its own screens.
	 */
	final void resumed(Activity activity) {
		// Registered on every resume. onReceive acts only on screen-off, so the screen-on
		// registration has no effect of its own.
		activity.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
		activity.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// When paused is false, no real pause came before this resume, and no PIN is asked.
		if (!EASSync.paused)
			return;
		EASSync.paused = false;
		// Both flags are cleared before the check, so a second resume without a new pause asks
		// nothing.
		boolean wasOff = screenOff;
		screenOff = false;
		PausePinEntry.askIfDue(activity, pausedAt, wasOff);
	}
}
