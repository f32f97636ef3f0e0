/*
 * Dialog button handler that calls the ContactList's loadOrStoreContacts with the flag true,
 * unlike the reload listener's false.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class ContactListReloadAllListener implements DialogInterface.OnClickListener {
	final ContactList owner;

	ContactListReloadAllListener(ContactList ContactList) {
	  owner = ContactList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	  owner.loadOrStoreContacts(true);
	}
}
