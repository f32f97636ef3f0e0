package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

/**
 * Lets the user choose an event reminder: none, on time, or a time before the event picked by
 * stepping through reminderLabels. The choice goes back to the caller as the "REMINDER" extra.
 */
public class ReminderSettings extends Activity {

	/**
	 * The order here is the stepping order. The reminder text's tag holds an index into this array
	 * as a string, so reordering changes which label a stored index means.
	 */
	final String[] reminderLabels = {"5 min", "10 min", "15 min", "30 min", "1 hour", "2 hours", "1 day", "2 days", "1 week"};

	// the last label of the cycle, after which the forward button wraps to the first
	final int defaultIndex = reminderLabels.length - 1;

	// label index read from the tag of the reminder text before each step
	int pendingIndex = 0;

	String reminderValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_settings);

		RadioButton noReminderRadioButton = (RadioButton) findViewById(R.id.rdoReminderNone);
		RadioButton onTimeRadioButton = (RadioButton) findViewById(R.id.rdoReminderOnTime);
		RadioButton customReminderRadioButton = (RadioButton) findViewById(R.id.rdoReminderCustom);
		Button reminderMeUnitsButton = (Button) findViewById(R.id.btnReminderUnits);
		TextView reminderText = (TextView) findViewById(R.id.txtReminderValue);
		Button reminderMeForwardButton = (Button) findViewById(R.id.btnReminderForward);

		// The custom controls show only once "Remind me before" is chosen.
		noReminderRadioButton.setChecked(true);
		// The tag starts at "0" to match the first label set below. The step buttons read their
		// position back from this tag, not from pendingIndex.
		reminderText.setTag("0");
		reminderText.setText(reminderLabels[0]);
		// GONE rather than INVISIBLE, so the hidden controls take no space while none or on time
		// is chosen.
		reminderMeUnitsButton.setVisibility(View.GONE);
		reminderText.setVisibility(View.GONE);
		reminderMeForwardButton.setVisibility(View.GONE);

		// Each radio listener gets all three radio buttons and all custom controls, so any choice
		// can show or hide the custom controls.
		customReminderRadioButton.setOnClickListener(new ReminderCustomEnableListener(this, customReminderRadioButton,
				reminderMeUnitsButton, reminderText, reminderMeForwardButton, onTimeRadioButton, noReminderRadioButton));
		onTimeRadioButton.setOnClickListener(new ReminderCustomDisableListener(this, customReminderRadioButton,
				reminderMeUnitsButton, reminderText, reminderMeForwardButton, onTimeRadioButton, noReminderRadioButton));
		noReminderRadioButton.setOnClickListener(new ReminderNoneListener(this, customReminderRadioButton,
				reminderMeUnitsButton, reminderText, reminderMeForwardButton, onTimeRadioButton, noReminderRadioButton));
		// The units button and the forward button share the same reminder text, so both step from
		// the index stored in its tag.
		reminderMeUnitsButton.setOnClickListener(new ReminderPrevClickListener(this, reminderText));
		reminderMeForwardButton.setOnClickListener(new ReminderNextClickListener(this, reminderText));
		findViewById(R.id.btnReminderDone).setOnClickListener(
				new ReminderConfirmListener(this, customReminderRadioButton, reminderText, onTimeRadioButton));
		findViewById(R.id.btnReminderCancel).setOnClickListener(new ReminderCancelListener(this));
	}
}
