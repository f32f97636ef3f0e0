package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

/**
 * Yes answer of the save-to-phone dialog: exports the checked contacts, without confirmation.
 */
final class DismissSearchListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;	
	
	DismissSearchListener(ContactSearchResults owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.exportContacts(false);
	}
}
