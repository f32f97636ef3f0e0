/*
 * Joins every checked e-mail checkbox on the contact screen into one comma-separated address
 * string and opens the compose screen with it. It shows an alert instead when none is checked.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.email.ComposeEmail;

//Select an e-mail address using a checkbox
final class ComposeEmailClickListener implements View.OnClickListener
{	
	final DisplayContact owner;
	
	private final int i;
	
	ComposeEmailClickListener(DisplayContact owner, final int i)
	{
		this.owner = owner;
		this.i = i;
	}

	public final void onClick(View v)
	{
		//Determine which e-mail address has been selected:
		String emailAddress = "";
		
		// E-mail checkboxes have view ids 20000 to 20000 + i - 1, so i must match how many boxes
		// were created.
		for (int k=0; k < this.i; k++)
		{
			CheckBox cb = (CheckBox)this.owner.findViewById(k + 20000);
			if (cb.isChecked())
			{
				// A separator is added only after the first address, so checking "a@x" and "b@y"
				// gives "a@x, b@y".
				String temp = (emailAddress.length() == 0) ? "" : emailAddress + ", ";
				emailAddress = temp + cb.getText().toString().trim();
			}
		}
		
		if (emailAddress.trim().length() == 0)
		{
			DisplayContact.showContactAlert(this.owner, R.string.select_one_email);
		}
		else
		{
			//Mail the e-mail address:
			this.owner.savedContacts = GALContactList.contactEntries;
			
			Intent i = new Intent(this.owner, ComposeEmail.class);
			Bundle b = new Bundle();
			
			b.putInt("COMPOSE_TYPE", 3);
			b.putString("GAL_ADDRESS", emailAddress);
			
			i.putExtras(b);
			
			this.owner.startActivityForResult(i, 2);
		}
	}
}
