/*
 * Dialog button handler that performs no action; the press only closes the dialog.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;
	
	NoOpClickListener(ContactSearchResults owner)
	{
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
