/*
 * Handles the dialog button on the day event view: a read-only event closes the screen with
 * success, and a pending device wipe closes it with no result set.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ReadOnlyExitClickListener implements
		DialogInterface.OnClickListener {
	ReadOnlyExitClickListener(final CalendarDayEventView activity) {
		this.activity = activity;
	}

	final CalendarDayEventView activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// For an editable event with no wipe pending, neither branch runs and the activity stays
		// open.
		if (!activity.editable) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if (PolicyManager.deviceWipePending) {
			activity.finish();
		}

	}
}
