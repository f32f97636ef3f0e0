/*
 * Click handler for the response button in ReadMail that unregisters the screen receiver and
 * finishes with result code 3. It does so at once for a non-meeting or for a meeting still ahead,
 * and otherwise only after Yes in a confirmation dialog.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;

final class MeetingResponseListener implements View.OnClickListener {
	final ReadMail reader;

	MeetingResponseListener(ReadMail reader) {
		super();
		this.reader = reader;
	}

	/**
	 * Before the meeting starts it closes at once; otherwise it asks first, as the prompt's text
	 * speaks of elapsed time.
	 */
	public final void onClick(View view) {
		if (reader.isMeeting) {
			// Example: start 1000 and opened 900 closes now, while start 900 and opened 1000
			// prompts first.
			if(reader.meetingStart > reader.openedAt) {
				try {
					// Unregister failures are ignored so the close still runs.
					reader.unregisterReceiver(reader.screenReceiver);
				}
				catch(Exception e) {}

				ReadMail.resultCode = 3;
				ReadMail.finishWithResult(this.reader);
			}
			else {
				reader.dialog = new AlertDialog.Builder(reader)
					.setTitle("Meeting Invitation !")
					.setMessage("The Meeting Invitation time has elapsed. Do you still wish to continue with your response?")
					.setPositiveButton("Yes", new UnregisterAndCloseListener(this))
					.setNegativeButton("No", new CancelDialogListener2(this))
					.show();
			}
		}
		else {
			try {
				reader.unregisterReceiver(this.reader.screenReceiver);
			}
			catch(Exception e) {}

			ReadMail.resultCode = 3;
			ReadMail.finishWithResult(this.reader);
		}
	}
}
