/*
 * Dialog button handler that starts the activity's version check whichever button it is attached
 * to; the dialog and button index are ignored.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AfterClearListener implements DialogInterface.OnClickListener {
	private final AccountSettings activity;
	
	AfterClearListener(final AccountSettings activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AccountSettings.startVersionCheck(this.activity);
	}
}
