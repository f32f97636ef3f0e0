package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * On confirm, deletes the local mail of one folder, then reloads the inbox and refreshes the list.
 */
final class InboxConfirmListener implements DialogInterface.OnClickListener {

    private final String folderName;

    final EmailExpList list;

    /**
     * Listener that clears the folder's local emails and reloads the inbox.
     * @param folderName - the folder name
     */
    InboxConfirmListener(EmailExpList emailExpList,
                                final String folderName) {
        this.list = emailExpList;
        this.folderName = folderName;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.DialogInterface.OnClickListener
     * #onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        EmailUtil.clearLocalEmails(list.mContext, folderName);
        // Loading always uses the inbox tab, whichever folder was cleared.
        PingService.accounts = EmailUtil
                .loadEmails(list, EASSync.sortOrder, "tab_inbox");
        list.refreshList();
    }
}
