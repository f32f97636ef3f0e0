/*
 * Dialog button handler that cancels the clicked dialog rather than dismissing it, so any cancel
 * listener on that dialog runs as well.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	DismissListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
