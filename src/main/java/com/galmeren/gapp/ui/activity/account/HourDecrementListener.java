/*
 * Button handler that steps the hour in a text view down by one, wrapping from 0 to 23. The tag
 * holds the hour as a string, so "5" becomes "4" and shows hourLabels[4].
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourDecrementListener implements View.OnClickListener {
	final AutosyncTimeSettings timeSettings;
	private final TextView hourView;

	HourDecrementListener(AutosyncTimeSettings settings, TextView hourView) {
		this.timeSettings = settings;
		this.hourView = hourView;
	}

	public final void onClick(View v) {

		// The tag must be a string from "0" to "23"; anything else throws or indexes out of range.
		int tag = Integer.parseInt((String) hourView.getTag());
		if (tag == 0) {
			hourView.setText(timeSettings.hourLabels[23]);
			hourView.setTag("23");
		} else {
			hourView.setText(timeSettings.hourLabels[tag - 1]);
			hourView.setTag("" + (tag - 1));
		}
	}
}
