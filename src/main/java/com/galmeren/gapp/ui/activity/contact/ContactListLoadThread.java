package com.galmeren.gapp.ui.activity.contact;

import com.galmeren.eas.contact.ContactReferenceLoader;

/**
 * Loads the contact references, signals messageHandler with 33, fetches the contacts, closes the
 * progress screen, and re-enables the menu through message 4.
 */
final class ContactListLoadThread extends Thread {
	final ContactList owner;
	private final boolean reload;
	
	ContactListLoadThread(ContactList ContactList, boolean reload) {
	  owner = ContactList;
	  this.reload = reload;
	}

	@Override
	public final void run() {
		  ContactReferenceLoader.loadContacts(owner.application);	
	      owner.messageHandler.sendEmptyMessage(33);
      	  ContactList.storeContactsToPhone(owner, reload);
	  	  owner.finishActivity(9);
	  	  owner.uiHandler.sendEmptyMessage(4);
	}
}
