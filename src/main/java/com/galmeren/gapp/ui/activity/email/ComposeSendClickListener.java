/*
 * Send button handler that validates the message in three stages before sending. Each recipient
 * field is split on commas and semicolons and every piece must pass isValidEmail, or dialog 2 is
 * shown and nothing is sent. If all three fields are empty, a warning whose OK button refocuses To
 * is shown instead. If both the body and the subject are blank, a Yes/No dialog decides, with Yes
 * sending through SendConfirmListener. Only when all checks pass does it unregister the screen
 * receiver, send, and restore the original sender.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

final class ComposeSendClickListener implements View.OnClickListener {
	final ComposeEmail email;
	
	ComposeSendClickListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(View view) {
		//Validate Email addresses
		String curEmailID = email.toRecipients.getText().toString().trim();
		// Becomes 1 once the field holds at least one valid address; stays 0 for an empty field.
		int validEmailInto = 0;
		String[] mails = curEmailID.split("[,;]");
		// An empty field is skipped, since splitting an empty string still gives one empty piece
		// that would fail the check.
		if (curEmailID.length() >0){ 
			for (int i=0; i<mails.length; i++) {
				if(!ComposeEmail.isValidEmail(mails[i])) {
					// The first invalid piece stops the whole send, so later fields are not
					// checked.
					email.showDialog(2);
					return;
				}else 
					validEmailInto = 1;
			}
		}
		curEmailID = email.ccRecipients.getText().toString().trim();
		mails = curEmailID.split("[,;]");
		int validEmailCc = 0;
		if (curEmailID.length() >0){
		

			for (int i=0; i<mails.length; i++) {
				if(!ComposeEmail.isValidEmail(mails[i])) {
					email.showDialog(2);
					return;
				}else 
					validEmailCc = 1;
				
			}
		}
		
		curEmailID = email.bccRecipients.getText().toString().trim();
		mails = curEmailID.split("[,;]");
		int validEmailBcc = 0;
		if (curEmailID.length() >0){
			for (int i=0; i<mails.length; i++) {			
				if(!ComposeEmail.isValidEmail(mails[i])) {
					email.showDialog(2);
					return;
				}else 
					validEmailBcc = 1;
				
			}
		}
		// Reached only when all three fields are empty, because any nonempty field has either
		// passed or already returned.
		if(validEmailInto==0 && validEmailCc==0 && validEmailBcc==0 ){
			
			new AlertDialog.Builder(email)
			   .setTitle(R.string.comp_mail)
			   .setIcon(android.R.drawable.ic_dialog_alert)
			   .setMessage(R.string.address_warning)
			   .setPositiveButton(android.R.string.ok, new AddressWarningListener(ComposeSendClickListener.this))
			   .create()
			   .show();
			
			return;
		}
		//Check if Email message or subject is entered
		EditText editText = (EditText)email.findViewById(R.id.txtComposeMail);
		String editTextBody = editText.getText().toString();
		EditText txtComposeSubject = (EditText)email.findViewById(R.id.txtComposeSubject);
		// Both blank: the send waits for the user's answer, and No leaves the message unsent.
		if(editTextBody.trim().length() == 0 && txtComposeSubject.getText().toString().trim().length() == 0) {
			new AlertDialog.Builder(email)
			   .setIcon(android.R.drawable.ic_dialog_alert)
			   .setTitle(R.string.comp_mail)
			   .setMessage(R.string.email_body_warning)
			   .setPositiveButton("Yes", new SendConfirmListener(ComposeSendClickListener.this))
			   .setNegativeButton("No", new SendCancelListener(ComposeSendClickListener.this))
			   .create()
			   .show();
			return;
		}
		try {
			// Ignored failure covers a receiver that is already unregistered, so the send still
			// happens.
			email.unregisterReceiver(email.screenReceiver);
		} catch (Exception e) {
			//ignore
		}
		//On click of Send
		ComposeEmail.sendWithProgress(email);
		if(email.originalFrom != null && email.mailBean != null) {
			email.mailBean.setFrom(email.originalFrom);
		}
	}
}
