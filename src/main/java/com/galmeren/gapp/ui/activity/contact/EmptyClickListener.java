/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;
	
	EmptyClickListener(ContactSearchResults owner)
	{
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
