/*
 * Send-button handler that reads the phone number and message from the SendSMS fields. It passes
 * them to SendSMS.sendSms only when both are non-empty; otherwise it shows a short warning toast
 * and sends nothing.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galmeren.gapp.ui.activity.R;

final class SendSmsClickListener2 implements DialogInterface.OnClickListener {

	final SendSMS owner;

    SendSmsClickListener2(SendSMS sendSms) {
		owner = sendSms;
	}
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String phoneString = owner.phoneField.getText().toString();
    	String messageString = owner.messageField.getText().toString();
    	if (phoneString.length()<=0 || messageString.length()<=0) {
    		Toast toast = Toast.makeText(owner.getBaseContext(), R.string.sms_warning, Toast.LENGTH_SHORT);
            toast.show();				
    	} else {
    		SendSMS.sendSms(owner, phoneString, messageString);
    	}
	}
}
