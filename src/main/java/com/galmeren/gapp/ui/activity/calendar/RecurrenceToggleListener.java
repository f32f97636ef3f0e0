/*
 * Keeps three label and text-box pairs on the event edit screen in step with a recurrence check
 * box. Each click shows all six views or hides all six.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

final class RecurrenceToggleListener implements View.OnClickListener {
	
	/**
	 * Stored, but not read by onClick.
	 */
	final CalendarEventEdit owner;
	private final CheckBox recurringCheck;
	private final TextView labelOne;
	private final EditText inputOne;
	private final TextView labelTwo;
	private final EditText inputTwo;
	private final TextView labelThree;
	private final EditText inputThree;

	RecurrenceToggleListener(CalendarEventEdit owner, CheckBox recurringCheck, TextView labelOne, EditText inputOne, TextView labelTwo, EditText inputTwo, TextView labelThree, EditText inputThree) {
		this.owner = owner;
		this.recurringCheck = recurringCheck;
		this.labelOne = labelOne;
		this.inputOne = inputOne;
		this.labelTwo = labelTwo;
		this.inputTwo = inputTwo;
		this.labelThree = labelThree;
		this.inputThree = inputThree;
	}
	
	/**
	 * When the check box is clicked, the related labels and text
	 * boxes are shown or hidden through the below logic.
	 */
	public void onClick(View v) {
		// The state is read after the click has toggled the box, so a box that has just been
		// checked shows the fields.
		if (recurringCheck.isChecked()) {
			labelOne.setVisibility(View.VISIBLE);
			inputOne.setVisibility(View.VISIBLE);
			labelTwo.setVisibility(View.VISIBLE);
			inputTwo.setVisibility(View.VISIBLE);
			labelThree.setVisibility(View.VISIBLE);
			inputThree.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden fields take up no layout space.
			labelOne.setVisibility(View.GONE);
			inputOne.setVisibility(View.GONE);
			labelTwo.setVisibility(View.GONE);
			inputTwo.setVisibility(View.GONE);
			labelThree.setVisibility(View.GONE);
			inputThree.setVisibility(View.GONE);
		}
	}
}
