/*
 * Dialog OK handler that removes the current mail and closes ReadMail, choosing the path by the
 * folder EmailExpList has open.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class OpenInboxOrFinishListener implements DialogInterface.OnClickListener {
	final ReadMail mail;

	OpenInboxOrFinishListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// In the inbox, the mail is moved to the deleted folder, then PingService's cached inbox
		// list and unread count are reloaded to reflect the move.
		if (EmailExpList.currentFolder.equalsIgnoreCase("tab_inbox")) {
			try {
				// A failure here is only printed; the reload and finish still run.
				EmailUtil.moveEmailToDeleted(mail, mail.mailBean);
			} catch (Exception ex) {
				try {
					ex.printStackTrace();
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}

			PingService.accounts = EmailUtil.loadEmails(mail.context,EASSync.sortOrder,"tab_inbox");
			PingService.pendingCount = EmailUtil.countUnreadInbox(mail.context);
			mail.finish();
		} else {
			ReadMail.logDebug();

			// Outside the inbox the mail is removed by its channel from the current folder, and no
			// cached inbox data is refreshed.
			EmailUtil.removeFolderEmails(mail.context, mail.mailBean.getChannel(),EmailExpList.currentFolder);

			mail.finish();
		}
	}
}
