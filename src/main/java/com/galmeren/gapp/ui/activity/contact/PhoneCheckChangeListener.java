/*
 * Makes the phone checkboxes act as a single choice. Dial and SMS are enabled only while no e-mail
 * box is checked and the contact has phone numbers.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

final class PhoneCheckChangeListener implements CheckBox.OnCheckedChangeListener
{
	final DisplayContact owner;	
	
	private final int phoneNumbersCount;
	
	private final Button dial;
	
	private final Button sms;
	
	PhoneCheckChangeListener(DisplayContact owner, final int phoneNumbersCount, final Button dial, final Button sms)
	{
		this.owner = owner;
		this.phoneNumbersCount = phoneNumbersCount;
		this.dial = dial;
		this.sms = sms;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Clears every phone box (ids from 10000), then gives the changed box back its new state.
		this.owner.uncheckBoxes(10000, this.phoneNumbersCount);
		
		buttonView.setChecked(isChecked);
		
		//The phone buttons are enabled only if no e-mail address is selected
		boolean enableButtons = true;
		
		// E-mail boxes use ids from 20000, one for each entry of emailAddresses.
		for (int k=0; k < this.owner.emailAddresses.length; k++)
		{
			CheckBox cb = (CheckBox)this.owner.findViewById(k + 20000);
			if (cb.isChecked())
			{
				enableButtons = false;
			}
		}
		
		if (this.owner.hasPhoneNumbers)
		{			
			//Enable Phone buttons:
			this.dial.setEnabled(enableButtons);
			this.sms.setEnabled(enableButtons);
		}
	}
}
