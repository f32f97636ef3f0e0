/*
 * Closes a missing-information warning by putting focus back on the field the warning was about,
 * so the user can fill it in.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.gapp.ui.activity.R;

final class MissingInfoDialogClickListener implements
		DialogInterface.OnClickListener {
	MissingInfoDialogClickListener(final CalendarEventAddEdit activity,
			final String errMsg) {
		this.activity = activity;
		this.message = errMsg;
	}

	final CalendarEventAddEdit activity;
	private final String message;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// The message is matched against the invitee string resource: that text focuses the
		// attendee tokens, and any other message falls back to the subject field.
		if (message
				.equals(activity.getString(R.string.invitee_miss_info))) {
			activity.attendeeTokens.requestFocus();
		} else {
			activity.subjectEdit.requestFocus();
		}
	}
}
