/*
 * Builds a comma-separated list of the checked phone numbers in the shared
 * DisplayContact.pendingMessage and opens the SMS screen with it. When no usable number is
 * checked, it shows an alert instead.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.gapp.ui.activity.R;

//Select a phone number using a checkbox
final class SendSmsClickListener implements View.OnClickListener
{	
	final DisplayContact owner;
	
	private final int i;
	
	private final Context context;
	
	SendSmsClickListener(DisplayContact owner, final int i, final Context context)
	{
		this.owner = owner;
		this.i = i;
		this.context = context;
	}

	public final void onClick(View v)
	{
		//Send an SMS
		//Determine which phone number has been checked:
		DisplayContact.pendingMessage = "";
		
		int count = 0;
		
		for (int k=0; k < this.i; k++)
		{
			CheckBox cb = (CheckBox)this.owner.findViewById(k + 10000);
			String value = cb.getText().toString().trim();
			
			if (cb.isChecked() && value.length() > 0)
			{
				count++;
				// Keeps the text after the first colon; without a colon indexOf returns -1, so the
				// whole value is kept. For example, "Work:555 0100" becomes "555 0100" before
				// keepDigits.
				value = value.substring(value.indexOf(":") + 1,value.length());
				value = this.owner.keepDigits(value);
				
				// A comma goes before every number except the first, so two checked numbers give
				// "A,B".
				if (count == 1)
					DisplayContact.pendingMessage += value;
				else
					DisplayContact.pendingMessage += "," + value;
			}
		}
		
		if (DisplayContact.pendingMessage.trim().length() > 0)
		{
			Intent i = new Intent(this.context, SendSMS.class);
			Bundle b = new Bundle();
			b.putString("PHONE", DisplayContact.pendingMessage);
			i.putExtras(b);
			
			this.owner.startActivityForResult(i, 0);
		}
		else
			DisplayContact.showContactAlert(this.owner, R.string.select_one_phonenumber);
	}
}
