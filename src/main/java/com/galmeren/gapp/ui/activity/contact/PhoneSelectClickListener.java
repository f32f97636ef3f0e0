package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.CheckBox;

import com.galmeren.gapp.ui.activity.R;

//Select a phone number using a checkbox
final class PhoneSelectClickListener implements View.OnClickListener
{	
	final DisplayContact owner;
	
	private final int i;
	
	PhoneSelectClickListener(DisplayContact owner, final int i)
	{
		this.owner = owner;
		this.i = i;
	}

	public final void onClick(View v)
	{
		//Dial a number
		//Determine which phone number has been checked:
		boolean selected = false;
		
		for (int k=0; k < this.i; k++)
		{
			CheckBox cb = (CheckBox)this.owner.findViewById(k + 10000);
			
			String value = cb.getText().toString().trim();
			
			if (cb.isChecked() && value.length() > 0)
			{
				selected = true;
				
				//Dial the number:
				this.owner.dialNumber(value);
			}
		}
		
		if (!selected)
		{
			DisplayContact.showContactAlert(this.owner, R.string.select_one_phonenumber);
		}
	}
}
