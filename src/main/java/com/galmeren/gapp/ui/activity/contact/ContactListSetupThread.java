/*
 * Background setup for a ContactList screen. It waits while a contact sync runs, loads contacts
 * with the intent's SEARCH extra, wires the search box and list listeners, and asks the owner's
 * uiHandler to attach adapters through codes 2 and 3. The listeners receive this thread as owner
 * and reach the activity through it. Any exception becomes a code 0 message carrying its text.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.gapp.ui.activity.R;

final class ContactListSetupThread extends Thread {
	final ContactList owner;
	private final ImageView searchButton;
	
    ContactListSetupThread(ContactList ContactList, ImageView searchButton) {
      this.owner = ContactList;
      this.searchButton = searchButton;
    }

	@Override
	  public final void run() {
		// Wait until the contact sync has finished
		while(PingHandler.contactSyncing);
		try {
			boolean search = owner.getIntent().getBooleanExtra("SEARCH", false);
			owner.getIntent().getStringExtra("QUERY");
	  		ContactList.loadContacts(owner, search);
	  		owner.searchEdit = (AutoCompleteTextView)owner.findViewById(R.id.txtContact);
			owner.searchEdit.setHint(R.string.default_contact);
			owner.searchEdit.setText(ContactList.searchQuery);
	      	// Built from displayedNames after loadContacts has run, so it must stay below that
	      	// call.
	      	owner.searchAdapter = new ArrayAdapter<>(owner.application,
	    	        android.R.layout.simple_dropdown_item_1line, ContactList.displayedNames.toArray());
	    	// Code 2 makes the uiHandler set this suggestion adapter on the search box.
	    	owner.uiHandler.sendEmptyMessage(2);
	    	owner.searchEdit.setOnItemClickListener(new ContactSearchItemClickListener(this));
	    	searchButton.setOnClickListener(new ContactSearchClickListener(this));
	    	owner.contactListView = (ListView)owner.findViewById(R.id.listcontacts);
	    	owner.contactListView.setCacheColorHint(0);
	    	owner.contactListView.setOnItemClickListener(new ContactItemClickListener2(this));
	    	owner.contactListView.setOnItemLongClickListener(new ContactItemLongClickListener2(this));
	    	
	    	// When a search matched exactly one contact, only request code 9 is finished; the list
	    	// adapter is not attached and no context menu is registered.
	    	if (ContactList.contactCount == 1 && owner.getIntent().getBooleanExtra("SEARCH", false)) {
	    		owner.finishActivity(9);
	    	} else {
		    	// An empty adapter returns at once, skipping code 3, context menu registration and
		    	// finishActivity(9).
		    	if(owner.contactAdapter.getCount()==0){
		    		return;
		    	}
	      		owner.uiHandler.sendEmptyMessage(3);
	    		owner.registerForContextMenu(owner.contactListView);
		    	owner.finishActivity(9);
	    	}
	 	}catch(Exception e){ 
			 // The exception text, which may be null, travels as errMsg in a code 0 message to the
			 // uiHandler.
			 Message dMsg = new Message();
		     Bundle b = new Bundle();
		     b.putString("errMsg", e.getMessage());
		     dMsg.setData(b);
		     dMsg.what = 0;
		     owner.uiHandler.sendMessage(dMsg);
		} 
	  }
}
