/*
 * Background thread for a SaveContactClickListener. It reloads contact references, finishes the
 * child started with request code 9 and sets ContactList.contactsChanged. It then unregisters the
 * screen receiver, ignoring failures, and finishes the owner.
 */
package com.galmeren.gapp.ui.activity.contact;

import com.galmeren.eas.contact.ContactReferenceLoader;

final class ContactCleanupThread extends Thread {
	final SaveContactClickListener owner;
	
	ContactCleanupThread(SaveContactClickListener saveContactClickListener) {
	  owner = saveContactClickListener;
	}

	  @Override
	  public final void run() {
		  ContactReferenceLoader.loadContacts(owner.owner.context);
		  owner.owner.finishActivity(9);
		  ContactList.contactsChanged = true;
		  try{
			  owner.owner.unregisterReceiver(owner.owner.screenReceiver);
		  }catch(Exception e){}
		  owner.owner.finish();
	  }
}
