/*
 * Dialog button handler that cancels the clicked dialog instead of dismissing it, so a cancel
 * listener on that dialog also runs.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

final class CancelClickListener  implements DialogInterface.OnClickListener {

	final TaskRecurrenceTypes owner;
	
	CancelClickListener(TaskRecurrenceTypes owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
