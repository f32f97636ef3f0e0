/*
 * Dialog button handler with an empty body; pressing its button only lets the dialog close.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ComposeNoOpClickListener implements DialogInterface.OnClickListener {
	final ComposeEmail email;
	
	ComposeNoOpClickListener(ComposeEmail email) {
		this.email = email;
	}
	public void onClick(DialogInterface dialog, int whichButton) {}
}
