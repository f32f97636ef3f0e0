/*
 * Dialog button handler that reports RESULT_OK and then finishes the activity, sending the caller
 * back to the previous screen.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishWithResultClickListener
		implements
			DialogInterface.OnClickListener {
	FinishWithResultClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		/* Go back to previous activity */
		activity.setResult(Activity.RESULT_OK);
		// The result is set before finish, because finish hands the current result code back to
		// the caller.
		activity.finish();
	}
}
