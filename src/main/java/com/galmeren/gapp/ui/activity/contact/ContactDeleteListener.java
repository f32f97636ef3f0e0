/*
 * Confirm handler that processes every checked contact and then the one at the clicked position,
 * then replaces the ContactList with a fresh one. A contact with a blank server id has its
 * reference row removed outright. Any other contact gets status 2 and is written back with
 * updateContact. The cipher is opened before any database work, and it and the database are
 * released in finally whatever happens.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;

final class ContactDeleteListener implements DialogInterface.OnClickListener {
	final ContactList owner;
	private final int position;

	ContactDeleteListener(ContactList ContactList, int pos) {
	  owner = ContactList;
	  position = pos;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		ContactDatabase contactDb = new ContactDatabase(owner.application);
		try{
			SyncSchedules.initCipher();
			// selectedFlags and allContacts are indexed alike, so flag i selects allContacts[i].
			// The array must be at least as long as the flags, and each server id must be non-null
			// for trim.
			for(int i=0, len=owner.selectedFlags.length; i<len; i++) {
				if(owner.selectedFlags[i]){
				    String message = "i@@@......deleteContact...: "+i;
				    owner.ensureContactsLoaded();
						if(ContactList.allContacts[i].getServerId().trim().length()==0){
							owner.ensureContactsLoaded();
							contactDb.removeByField("DB_EAS_CONTACT_REFERENCE", "_id", ContactList.allContacts[i].getId());
						}else{
							owner.ensureContactsLoaded();
							ContactList.allContacts[i].setStatus(2);
							contactDb.updateContact(ContactList.allContacts[i], true);
						}
					
				}
			}
			// The clicked position is processed even if it was also checked. Failures here,
			// including the unregister, are swallowed so the restart below still runs.
			try {
				// Mark contact for delete
				if(ContactList.allContacts[position].getServerId().trim().length()==0){
					owner.ensureContactsLoaded();
					contactDb.removeByField("DB_EAS_CONTACT_REFERENCE", "_id", ContactList.allContacts[position].getId());
				}else{
					owner.ensureContactsLoaded();
					ContactList.allContacts[position].setStatus(2);
					contactDb.updateContact(ContactList.allContacts[position], true);
				}
				owner.unregisterReceiver(owner.syncResultReceiver);
			} catch (Exception e) {}
			
			// The shared static array is cleared before a new ContactList is started with request
			// code 9, SEARCH false and an empty QUERY.
			ContactList.allContacts = null;
			owner.finish();
		    ContactList.suppressMenuActions = false;
	     	Intent i = new Intent(owner.application, ContactList.class);
	     	Bundle b = new Bundle();
	     	b.putBoolean("SEARCH", false);
	     	b.putString("QUERY", "");
	        i.putExtras(b);
	        owner.startActivityForResult(i, 9);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			contactDb.close();
			SyncSchedules.releaseCipher();
		}
	}
}
