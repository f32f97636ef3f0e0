/*
 * Makes the e-mail checkboxes act as a single choice and updates the buttons after each change.
 * yes is enabled only while no phone box is checked, and no is disabled once two or more phone
 * numbers are checked.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

final class EmailCheckChangeListener implements CheckBox.OnCheckedChangeListener
{
	final DisplayContact owner;	
	
	private final int emailAddressesCount;
	
	private final int phoneNumbersCount;
	
	private final Button yes;
	
	private final Button no;
	
	EmailCheckChangeListener(DisplayContact owner, final int emailAddressesCount, final int phoneNumbersCount, final Button yes, final Button no)
	{
		this.owner = owner;
		this.emailAddressesCount = emailAddressesCount;
		this.phoneNumbersCount = phoneNumbersCount;
		this.yes = yes;
		this.no = no;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Clears every e-mail box (ids from 20000) first, then gives the changed box back its new
		// state.
		this.owner.uncheckBoxes(20000, this.emailAddressesCount);
		
		buttonView.setChecked(isChecked);
		
		DisplayContact.pendingMessage = "";
		
		//The first button is enabled only if no phone number is selected
		boolean disableLookup = true;
		int count = 0;
				
		for (int k=0; k < this.phoneNumbersCount; k++)
		{
			// Phone checkboxes use ids from 10000.
			CheckBox cb = (CheckBox)this.owner.findViewById(k + 10000);
			if (cb.isChecked())
			{
				count++;
				disableLookup = false;
			}
		}
				
		// If the contact has no e-mail addresses, yes keeps its current state.
		if (this.owner.hasEmailAddresses)
			this.yes.setEnabled(disableLookup);
		
		//If more than one number is selected, disable the SMS button
		if (count > 1)
			this.no.setEnabled(false);
		else
			this.no.setEnabled(true);
	}
}
