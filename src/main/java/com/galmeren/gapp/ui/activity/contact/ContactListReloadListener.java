/*
 * Dialog button handler that calls the ContactList's loadOrStoreContacts with the flag false,
 * unlike the reload-all listener's true.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListReloadListener implements DialogInterface.OnClickListener {
	final ContactList owner;

	ContactListReloadListener(ContactList ContactList) {
	  owner = ContactList;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	  owner.loadOrStoreContacts(false);
	}
}
