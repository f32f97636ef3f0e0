/*
 * Closes an error dialog and acts on the state left behind. A pending device wipe finishes the
 * list; otherwise, if a pending action or update is set, both flags are cleared and the list is
 * refreshed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	ExitDialogListener(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (PolicyManager.deviceWipePending) {
			list.finish();
		} else if (list.pendingAction || list.pendingUpdate) {
			list.pendingAction = false;
			list.pendingUpdate = false;
			list.refreshList();
		}
		// The null check lets this handler run without a dialog; in that case only the state
		// handling above takes effect.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
