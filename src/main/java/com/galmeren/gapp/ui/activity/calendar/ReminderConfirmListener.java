/*
 * Confirm handler for the reminder settings screen. It reads which radio button is checked, stores
 * the chosen reminder in settings.reminderValue, returns it under the REMINDER extra with
 * RESULT_OK, and finishes the activity.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderConfirmListener implements View.OnClickListener {

	final ReminderSettings settings;

	ReminderConfirmListener(ReminderSettings settings, RadioButton customReminderRadioButton, TextView reminderText,
			RadioButton onTimeRadioButton) {
		this.settings = settings;
		this.customReminderRadioButton = customReminderRadioButton;
		this.reminderText = reminderText;
		this.onTimeRadioButton = onTimeRadioButton;
	}

	private final RadioButton customReminderRadioButton;
	private final TextView reminderText;
	private final RadioButton onTimeRadioButton;

	@Override
	public final void onClick(View v) {
		// The custom choice is tested first and passes the text view's current label. On-time
		// gives "On Time", and any other state, including nothing checked, gives "None". Every
		// branch returns RESULT_OK.
		if (customReminderRadioButton.isChecked()) {
			settings.reminderValue = reminderText.getText().toString();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("REMINDER", settings.reminderValue);
			settings.setResult(Activity.RESULT_OK, returnIntent);
			settings.finish();
		} else if (onTimeRadioButton.isChecked()) {
			settings.reminderValue = "On Time";
			Intent returnIntent = new Intent();
			returnIntent.putExtra("REMINDER", settings.reminderValue);
			settings.setResult(Activity.RESULT_OK, returnIntent);
			settings.finish();
		} else {
			settings.reminderValue = "None";
			Intent returnIntent = new Intent();
			returnIntent.putExtra("REMINDER", settings.reminderValue);
			settings.setResult(Activity.RESULT_OK, returnIntent);
			settings.finish();
		}
	}
}
