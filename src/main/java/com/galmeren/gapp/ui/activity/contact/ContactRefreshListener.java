/*
 * Dialog button handler that asks the contact list to reload its contacts through
 * loadOrStoreContacts with false.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;

final class ContactRefreshListener implements android.content.DialogInterface.OnClickListener {

	final ContactList contactList;

	
	ContactRefreshListener(ContactList contactlist)
	{
	   
		super();
	    contactList = contactlist;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
	  contactList.loadOrStoreContacts(false);
	}
}
