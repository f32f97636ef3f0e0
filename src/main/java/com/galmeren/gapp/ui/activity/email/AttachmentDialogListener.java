/*
 * Closes an attachment error dialog; when a device wipe is pending, it also clears that flag and
 * finishes the attachments screen.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class AttachmentDialogListener implements DialogInterface.OnClickListener {

    final EmailAttachments attachments;

    AttachmentDialogListener(EmailAttachments emailAttachments) {
        this.attachments = emailAttachments;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (PolicyManager.deviceWipePending) {
            // Cleared before finishing, so only the first such dialog closed after a wipe finishes
            // the screen.
            PolicyManager.deviceWipePending = false;
            attachments.finish();
        } else if (WebViewDisplay.openFailed) {
        }
        // Dismissed on every path, including after finish.
        dialog.dismiss();
    }
}
