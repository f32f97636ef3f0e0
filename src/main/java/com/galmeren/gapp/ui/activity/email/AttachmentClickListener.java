/*
 * Handles taps on an attachment row of the EmailAttachments screen. It reads the name, size and
 * reference packed into the row's tag and checks the account's attachment permission and size
 * limit. It then either shows an error dialog or opens WebViewDisplay with the attachment details
 * and the screen's mail id.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

final class AttachmentClickListener implements AdapterView.OnItemClickListener {

    final EmailAttachments attachments;

    AttachmentClickListener(EmailAttachments emailAttachments) {
        this.attachments = emailAttachments;
    }

    @SuppressWarnings("unchecked")
	@Override
    public final void onItemClick(final AdapterView arg0, final View arg1,
            final int arg2, final long arg3) {
        
    	// Cleared first because WebViewDisplay.onCreate finishes itself when this flag is still
    	// set.
    	EASSync.syncCancelled = false;
    	String lg = "ITEM CLICK::" + arg3 + "::" + arg1.getTag();
        final String strSub = (String) arg1.getTag();
        // The tag holds three fields joined by a separator character, in the order name, size,
        // reference; a tag with fewer than three fields throws here.
        final String[] name = strSub.split("\u001d");            
        final String names1 = name[0];
        final String refs = name[2];
        final String sizes = name[1];
        lg = "ITEM name::" + names1 + "::" + refs + "::" + sizes;
        // A value of 0 blocks every attachment, whatever its size.
        if (attachments.account.isAttachmentsEnabled() == 0) {
        	attachments.showErrorDialog(attachments.getString(R.string.warning_attachment_permission), 
  					  attachments.getString(R.string.mail_attachments));
        } else if (attachments.account.isAttachmentsEnabled() == 1 && attachments.account.getMaxAttachmentSize() != -1
        		&& ((Integer.parseInt(sizes.trim())) > attachments.account.getMaxAttachmentSize())) {
        		attachments.showErrorDialog(attachments.getString(R.string.warning_attachment_size), 
      					  attachments.getString(R.string.mail_attachments));
    	} else {
    			lg = "@--------name  " + names1;
    			lg = "@--------sMailID  " + attachments.mailId;
    			lg = "@--------ref " + refs;
    			lg = "@--------size  " + sizes;
    			// Started with request code 0; WebViewDisplay decides whether to download or view.
    			final Intent intent = new Intent(
    					attachments, WebViewDisplay.class);
    			intent.putExtra("MAILID", attachments.mailId);
    			intent.putExtra("ATT_NAME", names1.trim());
    			intent.putExtra("ATT_REF", refs.trim());
    			intent.putExtra("ATT_SIZE", Integer.parseInt(sizes.trim()));
    			attachments.startActivityForResult(intent, 0);
    	} 
    }
}
