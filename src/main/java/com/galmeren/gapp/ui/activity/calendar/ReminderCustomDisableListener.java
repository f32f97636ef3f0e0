/*
 * When the custom reminder radio button is checked, this handler hides the unit button, the
 * reminder text and the forward button, and unchecks the on-time and no-reminder buttons.
 * Otherwise it does nothing.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderCustomDisableListener implements View.OnClickListener {

	final ReminderSettings settings;

	ReminderCustomDisableListener(ReminderSettings settings, RadioButton customReminderRadioButton,
			Button reminderMeUnitsButton, TextView reminderText, Button reminderMeForwardButton, RadioButton onTimeRadioButton,
			RadioButton noReminderRadioButton) {
		this.settings = settings;
		this.customReminderRadioButton = customReminderRadioButton;
		this.reminderMeUnitsButton = reminderMeUnitsButton;
		this.reminderText = reminderText;
		this.reminderMeForwardButton = reminderMeForwardButton;
		this.onTimeRadioButton = onTimeRadioButton;
		this.noReminderRadioButton = noReminderRadioButton;
	}

	private final RadioButton customReminderRadioButton;
	private final Button reminderMeUnitsButton;
	private final TextView reminderText;
	private final Button reminderMeForwardButton;
	private final RadioButton onTimeRadioButton;
	private final RadioButton noReminderRadioButton;

	@Override
	public final void onClick(View v) {
		// The test is on the custom button, not on the view that was clicked. The reminder text
		// and its tag are left as they were, unlike the none listener, which also resets the text.
		if (customReminderRadioButton.isChecked()) {
			reminderMeUnitsButton.setVisibility(View.GONE);
			reminderText.setVisibility(View.GONE);
			reminderMeForwardButton.setVisibility(View.GONE);
			onTimeRadioButton.setChecked(false);
			noReminderRadioButton.setChecked(false);
		}
	}
}
