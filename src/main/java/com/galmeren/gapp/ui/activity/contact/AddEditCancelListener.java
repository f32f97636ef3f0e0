/*
 * Dialog button handler for an AddEditContact: unregisters its screenReceiver, ignoring any
 * failure such as the receiver not being registered, then finishes that activity.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class AddEditCancelListener implements DialogInterface.OnClickListener {
	final AddEditContact owner;
	
	AddEditCancelListener(AddEditContact addEditContact) {
	  owner = addEditContact;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try{
			owner.unregisterReceiver(owner.screenReceiver);
		}catch(Exception e){}
		owner.finish();
	}
}
