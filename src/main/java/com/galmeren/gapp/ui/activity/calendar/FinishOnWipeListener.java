/*
 * Dialog button handler that closes the day view only when a device wipe is pending, and otherwise
 * leaves it open.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnWipeListener implements DialogInterface.OnClickListener {

	final CalendarDayView owner;

	FinishOnWipeListener(CalendarDayView view) {
		owner = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyManager.deviceWipePending) {
			owner.finish();
		}
	}
}
