package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

/**
 * Dismisses the dialog only; nothing else changes.
 */
final class ContactListDismissListener implements DialogInterface.OnClickListener {
	final ContactList owner;

	ContactListDismissListener(ContactList ContactList) {
	  owner = ContactList;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
