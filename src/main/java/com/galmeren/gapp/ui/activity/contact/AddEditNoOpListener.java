/*
 * Dialog button handler with an empty onClick, for a button that needs no action of its own.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class AddEditNoOpListener implements DialogInterface.OnClickListener {
	final AddEditContact owner;
	
	AddEditNoOpListener(AddEditContact addEditContact) {
	  owner = addEditContact;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
