package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;

/**
 * 
 * Click listeners for SEARCH RESULTS screen events
 */
final class ResultClickListener implements View.OnClickListener {

	final SearchEventResult result;

	ResultClickListener(SearchEventResult result1) {
		result = result1;
	}

	public final void onClick(View v) {
		// The clicked view's id is passed on to openEvent as the key of the result to open.
		result.openEvent(v.getId());
	}
}
