/*
 * Handler for ReadMail that turns message codes from background work into screen actions: closing
 * the progress screen, handling sync errors, counting and showing loaded mail, and showing
 * dialogs. It shares state with ReadMail through fields such as currentMail, pendingMail and
 * pendingCount, and posts follow-up codes to ReadMail's uiHandler.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

final class ReadMailHandler extends Handler {
	final ReadMail mail;

	ReadMailHandler(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void handleMessage(Message message) {
		Bundle data = null;
		switch (message.what) {
		// Code 119 ends an HTML-body fetch: it releases the wake lock, closes the progress screen
		// started with request code 9, and posts code 1 to uiHandler.
		case 119:
			data = new Bundle();
			Message msg = new Message();
			mail.wakeLock.release();
			mail.finishActivity(9);
			msg.what = 1;
			mail.uiHandler.sendMessage(msg);
			break;
		case 0:
		case 3:
			data = message.getData();
			// Codes 0 and 3 carry an errMsg string; the two provisioning or sync messages start a
			// reset, and any other text is shown in an error dialog.
			if (data.getString("errMsg").equals(
					"Device Provisioning required")
					|| data.getString("errMsg").equals(
							"Synchronization not enabled")) {
				// resetPending is set only when no device wipe is pending.
				if (!PolicyManager.deviceWipePending)
					mail.resetPending = true;
				if (data.getString("errMsg").equals(
						"Device Provisioning required")) {
					// A provisioning demand also clears the stored policy key.
					mail.accountManager.setPolicyKey("");
				}
				// Code 0 finishes the screen with its result, while code 3 reloads the mail.
				if (message.what == 0) {
					ReadMail.finishWithResult(mail);
				} else if (message.what == 3)
					mail.restartLoad();
			} else
				mail.showDialog(data.getString("errMsg"), "ERROR");
			break;
		case 1:
			// Clearing PingService.accounts drops the cached list before the screen closes.
			PingService.accounts = null;
			Toast.makeText(mail.getBaseContext(), "Meeting request has been sent",
					Toast.LENGTH_LONG).show();
			mail.finish();
			break;
		case 2:
			if (mail.currentMail != null
					&& String.valueOf(mail.currentMail.getStatus()).equals("1")
					&& !EASSync.syncCancelled) {
				// Short counter: status "1" without a cancel increments, anything else
				// decrements, so it can go negative.
				mail.pendingCount = (short) (mail.pendingCount + 1);
			} else {
				mail.pendingCount = (short) (mail.pendingCount - 1);
			}
			// With a mail and no cancel, its body is shown; otherwise currentMail falls back to
			// pendingMail.
			if (mail.currentMail != null && !EASSync.syncCancelled) {
				mail.displayMail(mail.currentMail.getBody());
			} else {
				mail.currentMail = mail.pendingMail;
			}
			break;
		case 4:
			// Code 4 is what SaveContactDialogListener posts for a blank name; OK on this alert
			// posts code 5 through RetryMessageListener.
			new AlertDialog.Builder(mail.context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.menu_save_email_ids)
					.setMessage(R.string.contact_name)
					.setPositiveButton(android.R.string.ok, new RetryMessageListener(this))
					.create().show();
			break;
		case 5:
			// Code 5 shows the title and message stored in pendingTitle and pendingMessage.
			mail.showDialog(mail.pendingTitle, mail.pendingMessage);
			break;
		case 6:
			// Like code 2 but renders the body as HTML and leaves pendingCount unchanged.
			if (mail.currentMail != null && !EASSync.syncCancelled) {
				ReadMail.showHtmlBody(mail, mail.currentMail.getBody());
				break;
			}
			mail.currentMail = mail.pendingMail;
			break;
		}
	}
}
