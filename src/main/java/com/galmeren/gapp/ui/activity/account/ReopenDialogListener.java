/*
 * Dialog button handler that shows dialog 2 again on the owner's settings screen. It is attached
 * to the empty-selection warning in SyncCollectionsListener.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class ReopenDialogListener implements DialogInterface.OnClickListener {
	final SyncCollectionsListener owner;
	ReopenDialogListener(SyncCollectionsListener o) {
		super();
		owner = o;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.settings.showDialog(2);
	}

}
