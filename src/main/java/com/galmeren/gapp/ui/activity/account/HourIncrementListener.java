/*
 * Button handler that steps the hour in a text view up by one, wrapping from 23 to 0. For example,
 * tag "5" becomes "6" and shows hourLabels[6].
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourIncrementListener implements View.OnClickListener {
	final AutosyncTimeSettings timeSettings;
	private final TextView hourView;

	HourIncrementListener(AutosyncTimeSettings settings, TextView hourView) {
		this.timeSettings = settings;
		this.hourView = hourView;
	}

	public final void onClick(View v) {
		// The tag must be a numeric string from 0 to 23; otherwise parsing or indexing fails.
		int tag = Integer.parseInt((String) hourView.getTag());

		if (tag == 23) {
			hourView.setText(timeSettings.hourLabels[0]);
			hourView.setTag("0");
		} else {
			hourView.setText(timeSettings.hourLabels[tag + 1]);
			hourView.setTag("" + (tag + 1));
		}
	}
}
