/*
 * Dialog button handler with an empty body, so pressing its button only lets the dialog close.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class ComposeCancelListener implements DialogInterface.OnClickListener {
	
	final ComposeEmail email;
	
	ComposeCancelListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		//Do nothing here, just dismiss
	}
}
