/*
 * Click handler that asks the owner activity to show its managed dialog with id 0.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ShowDialogZeroListener implements View.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	ShowDialogZeroListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.showDialog(0);
	}
}
