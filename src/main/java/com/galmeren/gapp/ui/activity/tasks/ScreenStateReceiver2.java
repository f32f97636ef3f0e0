package com.galmeren.gapp.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen receiver of TaskReminderView: when the screen comes on again the list is reloaded, so
 * reminders that fired meanwhile are shown.
 */
final class ScreenStateReceiver2 extends BroadcastReceiver {
	final TaskReminderView owner;

	ScreenStateReceiver2(TaskReminderView owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Screen off is ignored; the reload runs in the receiver callback on the main thread.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			owner.loadReminders();
		}
	}
}
