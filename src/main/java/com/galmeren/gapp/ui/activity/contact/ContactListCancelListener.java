package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

/**
 * Cancel button: dismisses the dialog without doing anything else.
 */
final class ContactListCancelListener implements DialogInterface.OnClickListener {
	final ContactList owner;

	ContactListCancelListener(ContactList ContactList) {
	  owner = ContactList;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
