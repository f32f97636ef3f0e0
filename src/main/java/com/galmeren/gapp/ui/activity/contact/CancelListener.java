/*
 * Dialog button handler that starts the owner's contact export with the confirm flag set to false.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;
	
	CancelListener(ContactSearchResults owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.exportContacts(false);
	}
}
