/*
 * When the dialog is acknowledged, closes the search screen only while a device wipe is pending;
 * otherwise only the dialog closes.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ExitDialogListener implements DialogInterface.OnClickListener
{
	final SearchGAL owner;
	
	ExitDialogListener(SearchGAL owner)
	{
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		if (PolicyManager.deviceWipePending)
			this.owner.finish();
	}
}
