/*
 * Steps the reminder text backward through settings.reminderLabels, using the text view's tag as
 * the current index and wrapping from 0 to defaultIndex.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.TextView;

final class ReminderPrevClickListener implements View.OnClickListener {

	final ReminderSettings settings;

	ReminderPrevClickListener(ReminderSettings settings, TextView reminderText) {
		this.settings = settings;
		this.reminderText = reminderText;
	}

	private final TextView reminderText;

	@Override
	public final void onClick(View v) {
		settings.pendingIndex = Integer.parseInt(reminderText.getTag().toString());
		if (settings.pendingIndex == 0) {
			reminderText.setText(settings.reminderLabels[settings.defaultIndex]);
			// Here the tag is set to the int defaultIndex, not a string; getTag().toString() on
			// the next click still parses it. E.g. defaultIndex 5: tag 0 becomes 5 and tag 3
			// becomes 2.
			reminderText.setTag(settings.defaultIndex);
		} else {
			reminderText.setText(settings.reminderLabels[settings.pendingIndex - 1]);
			reminderText.setTag((settings.pendingIndex - 1) + "");
		}
	}
}
