/*
 * Handler for send result codes from the compose screen. Code 4 shows an auto-save toast and
 * finishes. Code 0 either resends after a provisioning or sync error, or reports the error and
 * keeps the mail in the outbox. Code 2 only shows the error. Code 1 returns RESULT_OK and
 * finishes. Other codes are ignored.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.R;

final class ComposeSendResultHandler extends Handler {
	
	final ComposeEmail email;
	
	ComposeSendResultHandler(ComposeEmail email) {
		this.email = email;
	}
	
	
	public void handleMessage(Message msg) {
		// Only codes 0 and 1 fill this intent; under code 0 it is handed back only on the
		// reporting path.
		Intent callbackIntent =  new Intent ();
		int result = msg.what;
		switch (result) {
			case 4 :
				// Code 4 finishes without setting any activity result.
				Toast.makeText(email.getApplication(), email.getString(R.string.auto_save_toast), Toast.LENGTH_SHORT).show();
				email.finish();
				break;
			case 0: //Error
				callbackIntent.putExtra("MAIL_SEND_ACTION", 1);
				// These two errors lead to a resend instead of an error report; the policy key is
				// cleared only for the provisioning case.
				if (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
					if (!PolicyManager.deviceWipePending)
						email.dirty = true;
					if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
						email.account.setPolicyKey("");
					}
					ComposeEmail.sendWithProgress(email);
				}
				else {
					((Activity) ComposeEmail.appContext).setResult(Activity.RESULT_CANCELED, callbackIntent);
					Boolean deletedMail = false;
					String message_error = "";
					// A mail that already has a nonempty server id and fails with Unexpected error
					// gets the not-sent-and-deleted warning text instead of the raw message.
					if((ComposeEmail.cachedMail.getServerId() != null) && ComposeEmail.cachedMail.getServerId().length() > 0 && msg.getData().getString("errMsg").equals("Unexpected error")) {
						message_error = email.getString(R.string.warning_mail_not_send_deleted);
					}
					else if (msg.getData().getString("errMsg").equals("Device is running Out of Memory, remove some of the attachments and try again")) {
						message_error = "Device is running Out of Memory, remove some of the attachments and try again";
						deletedMail = true;
					}
					else {
						message_error = msg.getData().getString("errMsg");
					}
					
					// Failed mail is stored in the outbox except for composeType 5 and the
					// out-of-memory case.
					if(email.composeType != 5 && !deletedMail) {
						//Save the failed mail in Outbox
						try {
							EmailUtil.storeLocalEmail(ComposeEmail.appContext, ComposeEmail.cachedMail, "tab_personal_outbox", email.command);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					email.showSendError (message_error);
				}
				break;
				
			case 2: //Error
				email.showSendError (msg.getData().getString("errMsg"));
				break;
				
			case 1: //Success
				// composeType 5 reports MAIL_SEND_ACTION 2 and every other type reports 1.
				if(email.composeType == 5)
					callbackIntent.putExtra("MAIL_SEND_ACTION", 2);
				else
					callbackIntent.putExtra("MAIL_SEND_ACTION", 1);
				
				((Activity)ComposeEmail.appContext).setResult(Activity.RESULT_OK, callbackIntent);
			    ((Activity)ComposeEmail.appContext).finish();
			    Toast.makeText(email.getBaseContext(), R.string.mail_sent_successfully, Toast.LENGTH_LONG).show();
				break;
		}
	}
}
