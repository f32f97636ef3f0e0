/*
 * Multi-choice dialog handler that stores each toggled item's checked state in the owner's
 * selectedDays at the same index.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final TaskRecurrenceTypes owner;
	
	MultiChoiceListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int pos, boolean checked) {
		// pos indexes selectedDays directly, so the array needs an entry for every item the dialog
		// lists.
		owner.selectedDays[pos] = checked;		 
	}
}
