/*
 * No button handler of the empty-message confirmation from ComposeSendClickListener; doing nothing
 * leaves the message unsent and the screen open.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class SendCancelListener implements DialogInterface.OnClickListener {
	
	final ComposeSendClickListener listener;
	
	SendCancelListener(ComposeSendClickListener listener) {
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}
}
