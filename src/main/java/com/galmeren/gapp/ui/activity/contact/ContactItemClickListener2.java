/*
 * Opens the detail screen for a tapped row of the contact list owned by the setup thread. It
 * reloads the contact into the shared static selectedContact and starts ViewContact for a result.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ContactItemClickListener2 implements AdapterView.OnItemClickListener {

	final ContactListSetupThread setupThread;

	
	ContactItemClickListener2(ContactListSetupThread contactlistsetupthread)
	{
	    
		super();
	    setupThread = contactlistsetupthread;
	}
	
	 public final void onItemClick(AdapterView adapterview, View view, int i, long l)
	 {
      // A tap re-enables menu actions before anything else, even when the list is empty and the
      // method returns early.
      ContactList.suppressMenuActions = false;
	  ContactList contactlist = setupThread.owner;
	  String s = (new StringBuilder()).append("...........onItemClick............list pos....").append(i).toString();
	  contactlist.debug(s);
	  // With no contacts there is nothing in allContacts to index, so the tap is ignored.
	  if(ContactList.contactCount == 0)
	      return;
	  // The list position indexes allContacts, and that entry's string id must parse as an int or
	  // this throws NumberFormatException.
	  ContactList.selectedContact = setupThread.owner.loadContactById(Integer.parseInt(ContactList.allContacts[i].getId()));
	  ContactList contactlist1 = setupThread.owner;
	  String s1 = (new StringBuilder()).append("...........onItemClick...........ClientId....").append(ContactList.selectedContact.getId()).toString();
	  contactlist1.debug(s1);
	  Intent intent = new Intent(setupThread.owner.application, com.galmeren.gapp.ui.activity.contact.ViewContact.class);
	  Bundle bundle = new Bundle();
	  bundle.putBoolean("SEARCH", false);
	  // "ID" carries the list position, not the contact's id; the result comes back with request
	  // code 2.
	  bundle.putInt("ID", i);
	  intent.putExtras(bundle);
	  setupThread.owner.startActivityForResult(intent, 2);
	 }
}
