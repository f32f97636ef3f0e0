/*
 * Dialog button handler that starts the owner's contact export with the confirm flag set to true.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class ConfirmSearchListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;	
	
	ConfirmSearchListener(ContactSearchResults owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		owner.exportContacts(true);
	}
}
