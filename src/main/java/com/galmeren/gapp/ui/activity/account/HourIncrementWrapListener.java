/*
 * Button handler that advances the hour held in a text view's tag by one, wrapping 23 back to 0.
 * For example, tag "9" becomes "10" and shows hourLabels[10].
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourIncrementWrapListener implements View.OnClickListener {
	final AutosyncTimeSettings timeSettings;
	private final TextView timeView;

	HourIncrementWrapListener(AutosyncTimeSettings settings, TextView timeView) {
		this.timeSettings = settings;
		this.timeView = timeView;
	}

	public final void onClick(View v) {
		// The tag must be a numeric string from 0 to 23, or parsing or indexing fails.
		int tag = Integer.parseInt((String) timeView.getTag());

		if (tag == 23) {
			timeView.setText(timeSettings.hourLabels[0]);
			timeView.setTag("0");
		} else {
			timeView.setText(timeSettings.hourLabels[tag + 1]);
			timeView.setTag("" + (tag + 1));
		}
	}
}
