/*
 * Dialog button handler with an empty body; pressing its button has no effect beyond the dialog's
 * usual dismissal.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AdvancedEmptyDialogListener implements DialogInterface.OnClickListener {
    final Advanced advanced;

    AdvancedEmptyDialogListener(Advanced advanced) {
		this.advanced = advanced;
	}

	public final void onClick(DialogInterface dialog, int which) {}
}
