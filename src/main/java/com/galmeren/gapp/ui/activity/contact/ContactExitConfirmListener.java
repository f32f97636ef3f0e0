/*
 * Closes the contact list when its dialog button is pressed, but only while a device wipe is
 * pending; it first unregisters the list's sync result receiver.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;
import com.galmeren.eas.account.PolicyManager;

final class ContactExitConfirmListener implements android.content.DialogInterface.OnClickListener {

	final ContactList contactList;

	
	 ContactExitConfirmListener(ContactList contactlist)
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
	      // The exception is swallowed so that an unregister failure, such as a receiver that was
	      // never registered, cannot stop the finish below.
	      contactList.unregisterReceiver(contactList.syncResultReceiver);
	    }
	    catch(Exception exception) { }
	    contactList.finish();
	  }
	}
}
