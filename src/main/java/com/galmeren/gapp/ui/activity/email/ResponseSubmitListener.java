/*
 * Handles the submit button on ReadMail, finishing with static result code 2 after unregistering
 * the screen receiver. For a meeting whose start is not after the opening time it asks first;
 * ResponseSubmitYesListener finishes the same way and CancelClickListener takes the No button.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

final class ResponseSubmitListener implements View.OnClickListener {
	final ReadMail mail;

	ResponseSubmitListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(View view) {
		if (mail.isMeeting) {
			// Same meeting-start rule as ResponseClickListener but with result code 2.
			if (mail.meetingStart > mail.openedAt) {
				// Any exception from unregisterReceiver, such as for a receiver not registered, is
				// ignored so the result is still sent.
				try {
					mail.unregisterReceiver(mail.screenReceiver);
				} catch (Exception ex) {
				}
				ReadMail.resultCode = 2;
				ReadMail.finishWithResult(mail);
			} else {
				mail.dialog = new AlertDialog.Builder(mail)
						.setTitle("Meeting Invitation !")
						.setMessage(
								"The Meeting Invitation time has elapsed. Do you still wish to continue with your response?")
						.setPositiveButton("Yes", new ResponseSubmitYesListener(this))
						.setNegativeButton("No", new CancelClickListener(this))
						.show();
			}
		} else {
			// Mail that is not a meeting skips the time check and submits at once.
			try {
				mail.unregisterReceiver(mail.screenReceiver);
			} catch (Exception ex) {
			}
			ReadMail.resultCode = 2;
			ReadMail.finishWithResult(mail);
		}
	}
}
