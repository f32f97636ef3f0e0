/*
 * Closes the contact list from a dialog button only while a device wipe is pending, unregistering
 * its sync result receiver first.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;
import com.galmeren.eas.account.PolicyManager;

final class ContactExitOkListener implements android.content.DialogInterface.OnClickListener {

	final ContactList contactList;

	
	ContactExitOkListener(ContactList contactlist)
	{
	   
		super();
	    contactList = contactlist;
	}
	
	public final void onClick(DialogInterface dialoginterface, int i)
	{
	  if(PolicyManager.deviceWipePending)
	  {
	    try
	    {
	      // A failed unregister is ignored so the activity still finishes.
	      contactList.unregisterReceiver(contactList.syncResultReceiver);
	    }
	    catch(Exception exception) { }
	    contactList.finish();
	  }
	}
}
