/*
 * Confirm handler for deleting one mail from a folder tab. Inbox mail is moved to deleted, while
 * archive, outbox and drafts mail is removed from its local table. Afterwards unread mail lowers
 * the pending count, the inbox is reloaded into PingService.accounts and the list is refreshed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.gapp.ui.activity.EASSync;

final class TabClickListener implements DialogInterface.OnClickListener {
	private final TaskData mail;

	private final String tabName;
	final EmailExpList list;

	TabClickListener(EmailExpList list, String tabName, TaskData mail) {
		super();
		this.list = list;
		this.tabName = tabName;
		this.mail = mail;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Tab names match case-insensitively; any other tab removes nothing but still runs the
		// refresh below.
		if (this.tabName.equalsIgnoreCase("tab_inbox")) {
			try {
				EmailUtil.moveEmailToDeleted(list.mContext, this.mail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (this.tabName.equalsIgnoreCase("tab_personal_archive")) {
				// Archive rows are matched by server id, outbox and drafts rows by channel.
				EmailUtil.removeFolderEmails(list.mContext, this.mail.getServerId(),
				"tab_personal_archive");
			} else if(this.tabName.equalsIgnoreCase("tab_personal_outbox")) {
				EmailUtil.removeFolderEmails(list.mContext, this.mail.getChannel(),
				"tab_personal_outbox");
			} else if(this.tabName.equalsIgnoreCase("tab_personal_drafts")) {
				EmailUtil.removeFolderEmails(list.mContext, this.mail.getChannel(),
				"tab_personal_drafts");
			}
		}
		// A read status of "0" marks the mail as unread, so deleting it lowers the unread count.
		if(this.mail.getReadStatus().trim().equals("0")) {
			--PingService.pendingCount;
		}
		// Cleared before reloading, so if loading throws, accounts stays null.
		PingService.accounts = null;
		PingService.accounts = EmailUtil.loadEmails(list, EASSync.sortOrder, "tab_inbox");
		list.refreshList();
	}
}
