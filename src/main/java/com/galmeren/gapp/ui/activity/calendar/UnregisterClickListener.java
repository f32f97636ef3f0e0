package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

/**
 * Unregisters the screen receiver and cleans up the search screen
 */
final class UnregisterClickListener implements View.OnClickListener {

	final SearchEvent owner;

	UnregisterClickListener(SearchEvent event) {
		owner = event;
	}

	public final void onClick(View v) {
		try {
			// Unregistering a receiver that is not registered throws, so the failure is swallowed
			// and cleanup still runs.
			owner.unregisterReceiver(owner.screenReceiver);
		} catch (Exception e) {
		}
		owner.cleanup();
	}
}
