/*
 * Confirms leaving the list screen: it dismisses the dialog, clears SyncSchedules.isLocked, sets
 * EASSync.exitState to 1, finishes the list activity, and clears isLocked again afterwards.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	ExitConfirmListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		SyncSchedules.isLocked = false;
		EASSync.exitState = 1;
		list.finish();
		SyncSchedules.isLocked = false;
	}
}
