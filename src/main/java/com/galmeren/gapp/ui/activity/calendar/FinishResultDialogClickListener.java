/*
 * Dialog button handler that ends the activity and reports success to the screen that started it.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishResultDialogClickListener implements
		DialogInterface.OnClickListener {
	FinishResultDialogClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		/* Go back to previous activity */
		activity.setResult(Activity.RESULT_OK);
		// setResult comes first because the result is delivered when the activity finishes; set
		// afterwards it would not reach the caller.
		activity.finish();
	}
}
