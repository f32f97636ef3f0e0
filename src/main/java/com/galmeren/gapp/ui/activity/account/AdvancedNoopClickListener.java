/*
 * Dialog button handler with an empty body; pressing its button does nothing beyond the dialog's
 * usual dismissal.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class AdvancedNoopClickListener implements DialogInterface.OnClickListener {
    final Advanced advanced;

    AdvancedNoopClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	public final void onClick(DialogInterface dialog, int which) {}
}
