package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * Acknowledges the empty-selection alert and shows dialog 0 again so the user can pick
 * collections.
 */
final class WhatToSyncRetryListener implements DialogInterface.OnClickListener {
    final WhatToSyncDialogListener parent;

    WhatToSyncRetryListener(WhatToSyncDialogListener p) {
		this.parent = p;
	}

	/*
     * Called when the user acknowledges the notification that at least one item must be selected;
     * this handler then shows the activity's dialog 0 again.
     */
    public final void onClick(DialogInterface x, int y) {

        // Have the user choose again
        parent.advanced.showDialog(0);
    }
}
