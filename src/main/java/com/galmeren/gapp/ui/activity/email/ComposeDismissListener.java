/*
 * Dialog button handler that dismisses the dialog explicitly; the held compose screen is never
 * used.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ComposeDismissListener implements DialogInterface.OnClickListener {
	final ComposeEmail email;
	
	ComposeDismissListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
