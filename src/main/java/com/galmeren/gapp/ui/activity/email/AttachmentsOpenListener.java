/*
 * Click handler that starts EmailAttachments for ReadMail's current mailBean, passing its server
 * id as MAILID and its attachment details as ATT_DETAILS, with request code 0.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Intent;
import android.view.View;

/**
 * Opens the attachment list of the mail shown in ReadMail.
 */
final class AttachmentsOpenListener implements View.OnClickListener {
	final ReadMail mail;

	AttachmentsOpenListener(ReadMail mail) {
		this.mail = mail;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(mail, EmailAttachments.class);
		intent.putExtra("MAILID", mail.mailBean.getServerId());
		intent.putExtra("ATT_DETAILS", mail.mailBean.getAttachmentDetails());
		mail.startActivityForResult(intent, 0);
	}
}
