/*
 * Dialog handler that starts an ACTION_VIEW intent for its stored Uri, then clears the restart and
 * lock flags, drops the screen receiver and finishes the reminder activity.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.prefs.SyncSchedules;

/**
 * Open the given URI from a dialog click and close the reminder view.
 * @see TaskReminderView
 *
 */
final class OpenUriListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	private final Uri uri;

	OpenUriListener(TaskReminderView owner, Uri uri) {
		this.owner = owner; this.uri = uri;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The viewer is started before finish(), while this activity is still running.
		owner.startActivity(intent);
		try {
			SyncSchedules.needsRestart = false;
			// If the receiver is already unregistered this throws and is ignored; needsRestart is
			// set first so it is cleared even then.
			owner.unregisterReceiver(owner.screenReceiver);
		} catch (Exception ex) {
		}
		SyncSchedules.isLocked = false;
		owner.finish();
		SyncSchedules.isLocked = false;
	}
}
