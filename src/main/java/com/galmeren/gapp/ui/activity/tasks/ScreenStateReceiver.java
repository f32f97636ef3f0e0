package com.galmeren.gapp.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen receiver of TaskRecurrenceTypes: when the screen goes off it sets pinCheckPending, so the next onResume
 * asks for the PIN by the inactivity timeout alone.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	final TaskRecurrenceTypes owner;

	ScreenStateReceiver(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only screen off sets the flag; screen on is ignored and nothing here clears it.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			owner.pinCheckPending = true;
		}
	}
}
