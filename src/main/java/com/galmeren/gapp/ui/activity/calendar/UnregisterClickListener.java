package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

/**
 * Unregisters the screen receiver and starts the search
 */
final class UnregisterClickListener implements View.OnClickListener {

	final SearchEvent owner;

	UnregisterClickListener(SearchEvent event) {
		owner = event;
	}

	public final void onClick(View v) {
		try {
			// Unregistering a receiver that is not registered throws, so the failure is swallowed
			// and the search still starts.
			owner.unregisterReceiver(owner.screenReceiver);
		} catch (Exception e) {
		}
		SearchEvent.startSearch(owner);
	}
}
