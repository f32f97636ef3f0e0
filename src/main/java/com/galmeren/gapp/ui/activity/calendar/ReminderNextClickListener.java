/*
 * Steps the reminder text forward through settings.reminderLabels, using the text view's tag as
 * the current index and wrapping to 0 after defaultIndex.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.TextView;

final class ReminderNextClickListener implements View.OnClickListener {

	final ReminderSettings settings;

	ReminderNextClickListener(ReminderSettings settings, TextView reminderText) {
		this.settings = settings;
		this.reminderText = reminderText;
	}

	private final TextView reminderText;

	@Override
	public final void onClick(View v) {
		settings.pendingIndex = Integer.parseInt(reminderText.getTag().toString());
		// E.g. with defaultIndex 5, tag 2 becomes 3 and tag 5 wraps to 0. The tag must hold an
		// integer string, or parseInt throws.
		if (settings.pendingIndex == settings.defaultIndex) {
			reminderText.setText(settings.reminderLabels[0]);
			reminderText.setTag("0");
		} else {
			reminderText.setText(settings.reminderLabels[settings.pendingIndex + 1]);
			reminderText.setTag((settings.pendingIndex + 1) + "");
		}
	}
}
