/*
 * Handles the response button on ReadMail: after unregistering the screen receiver it sets the
 * static result code to 1 and finishes through ReadMail.finishWithResult. For a meeting whose
 * start is not after the time the mail was opened, a Yes/No dialog stored in mail.dialog asks
 * first, and ResponseConfirmYesListener then finishes the same way.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

final class ResponseClickListener implements View.OnClickListener {
	final ReadMail mail;

	ResponseClickListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(View v) {
		String timeMessage = "ed@@@@@@ " + mail.meetingStart;
		ReadMail.logDebug();
		String deadlineMessage = "cd###$$$ " + mail.openedAt;
		ReadMail.logDebug();
		if (mail.isMeeting) {
			// Before the meeting starts the response goes straight through with code 1; otherwise
			// the user confirms first.
			if (mail.meetingStart > mail.openedAt) {
				try {
					// unregisterReceiver throws if the receiver is not registered; the empty catch
					// lets the response go ahead anyway.
					mail.unregisterReceiver(mail.screenReceiver);
				} catch (Exception ex) {
				}
				ReadMail.resultCode = 1;
				ReadMail.finishWithResult(mail);
			} else {
				mail.dialog = new AlertDialog.Builder(mail)
						.setTitle("Meeting Invitation !")
						.setMessage("The Meeting Invitation time has elapsed. Do you still wish to continue with your response?")
						.setPositiveButton("Yes", new ResponseConfirmYesListener(this))
						.setNegativeButton("No", new ResponseConfirmNoListener(this))
						.show();
			}
		} else {
			// Mail that is not a meeting skips the time check and responds at once.
			try {
				mail.unregisterReceiver(mail.screenReceiver);
			} catch (Exception ex) {
			}
			ReadMail.resultCode = 1;
			ReadMail.finishWithResult(mail);
		}
	}
}
