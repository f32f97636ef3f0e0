/*
 * Yes button handler of the empty-message confirmation: it sends the message anyway through
 * sendWithProgress, then restores the original sender on the mail bean, in the same order
 * ComposeSendClickListener uses.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class SendConfirmListener implements DialogInterface.OnClickListener {

	final ComposeSendClickListener listener;
	
	SendConfirmListener(ComposeSendClickListener listener) {
		this.listener = listener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		ComposeEmail.sendWithProgress(listener.email);
		if(listener.email.originalFrom != null && listener.email.mailBean != null) {
			listener.email.mailBean.setFrom(listener.email.originalFrom);
		}
	}
}
