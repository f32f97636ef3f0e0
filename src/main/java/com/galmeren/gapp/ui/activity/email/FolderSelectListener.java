/*
 * Clears the locally stored mails of the given folder, then reloads the inbox table in the current
 * EASSync sort order into the static PingService.accounts array. Finally it refreshes the list.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class FolderSelectListener implements DialogInterface.OnClickListener {
	FolderSelectListener(final EmailExpList parentView, final String data) {
		list = parentView;
		folder = data;
	}

	final EmailExpList list;
	private final String folder;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		EmailUtil.clearLocalEmails(list.mContext, folder);
		PingService.accounts = EmailUtil.loadEmails(list,
				EASSync.sortOrder, "tab_inbox");
		list.refreshList();
	}
}
