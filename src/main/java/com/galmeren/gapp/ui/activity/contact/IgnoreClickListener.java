/*
 * Dialog button handler with an empty body, so the button just dismisses the dialog.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;
	
	IgnoreClickListener(ContactSearchResults owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		//Do nothing
	}
}
