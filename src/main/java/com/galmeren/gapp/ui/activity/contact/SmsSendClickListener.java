/*
 * Sends the SMS only when both the recipient field and the message field are non-empty; otherwise
 * it shows a short toast warning.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.Toast;

import com.galmeren.gapp.ui.activity.R;

final class SmsSendClickListener implements View.OnClickListener
{
	final SendSMS owner;	
	
	SmsSendClickListener(SendSMS owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		String numberOrEmail = this.owner.phoneField.getText().toString();
		String data = this.owner.messageField.getText().toString();
		
		// The lengths are not trimmed, so a field holding only spaces passes this check.
		if ((numberOrEmail.length() > 0)&&(data.length() > 0))
		{
			SendSMS.sendSms(this.owner, numberOrEmail, data);
		}
		else
		{
			Toast.makeText
			(
					this.owner.getBaseContext(), 
					R.string.sms_warning, 
					Toast.LENGTH_SHORT
			).show();
		}
	}
}
