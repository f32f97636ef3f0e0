/*
 * When the custom reminder radio button is checked, this handler shows the unit button, the
 * reminder text and the forward button, unchecks the other two choices, and resets the text to the
 * first reminder label.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderCustomEnableListener implements View.OnClickListener {

	final ReminderSettings settings;

	ReminderCustomEnableListener(ReminderSettings settings, RadioButton customReminderRadioButton,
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
		if (customReminderRadioButton.isChecked()) {
			reminderMeUnitsButton.setVisibility(View.VISIBLE);
			reminderText.setVisibility(View.VISIBLE);
			reminderMeForwardButton.setVisibility(View.VISIBLE);
			onTimeRadioButton.setChecked(false);
			noReminderRadioButton.setChecked(false);
			// Tag "0" is the index the next and previous listeners parse to step through
			// reminderLabels, so it must stay in step with the label set just after it.
			reminderText.setTag("0");
			reminderText.setText(settings.reminderLabels[0]);
		}
	}
}
