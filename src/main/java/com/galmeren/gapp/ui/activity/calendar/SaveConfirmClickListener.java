/*
 * Confirms a save: when actionType is 0 it runs updateEvent and closes the screen, and otherwise
 * it reports success and leaves the closing to finishAfterSave.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

final class SaveConfirmClickListener implements DialogInterface.OnClickListener {
	SaveConfirmClickListener(final CalendarEventAddEdit activity) {
		this.activity = activity;
	}

	final CalendarEventAddEdit activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// In both branches RESULT_OK is set before the activity goes away, so the calling screen
		// sees success either way.
		if (activity.actionType == 0) {
			activity.updateEvent();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.finishAfterSave();
		}

	}

}
