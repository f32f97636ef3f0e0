/*
 * Confirm handler that removes or flags the contact ViewContact shows, then leaves the screen. A
 * blank server id removes the reference row outright; otherwise the contact is saved with status 2
 * and ContactList.contactsChanged is set. Both paths set reloadRequired. The cipher and database
 * are released in finally.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;

final class ViewContactSaveListener implements DialogInterface.OnClickListener {
    final ViewContact owner;
    
    ViewContactSaveListener(ViewContact viewContact) {
	  owner = viewContact;
	}
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	ContactDatabase contactDb = new ContactDatabase(owner.context);
    	try {
			SyncSchedules.initCipher();
	    	if (owner.contact.getServerId().trim().length()==0) {
	    		contactDb.removeByField("DB_EAS_CONTACT_REFERENCE", "_id", owner.contact.getId());
	    	} else {
	    		owner.contact.setStatus(2);
	    		contactDb.updateContact(owner.contact,true);
	    		ContactList.contactsChanged = true;
	    	}
	    	ContactList.reloadRequired = true;
			try {
				owner.unregisterReceiver(owner.receiver);
			} catch (Exception e) {}
			// In search mode, a ContactSearchResults screen is started with request code 5, SEARCH
			// true and the kept query, or an empty one when none was kept. Otherwise the activity
			// just finishes.
			if (owner.searchMode) {
		     	Intent i = new Intent(owner.context, ContactSearchResults.class);
		     	Bundle b = new Bundle();
		     	b.putBoolean("SEARCH", true);
		     	if(owner.query!=null){
		     		b.putString("QUERY", owner.query);
		     	}else{
		     		b.putString("QUERY", "");
		     	}
		        i.putExtras(b);
		        owner.startActivityForResult(i, 5);
			} else {
				owner.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
	    	contactDb.close();
	    	SyncSchedules.releaseCipher();
		}
    }
}
