/*
 * Records which row of the contact list was long-pressed, storing it on the owning activity.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ContactItemLongClickListener2 implements AdapterView.OnItemLongClickListener {

	final ContactListSetupThread setupThread;

	
	ContactItemLongClickListener2(ContactListSetupThread contactlistsetupthread)
	{
	    
		super();
	    setupThread = contactlistsetupthread;
	}
	
	public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
	{
	  // Stores the adapter's row id truncated to int, not the list position.
	  setupThread.owner.mSelectedItemId = (int)l;
	  ContactList contactlist = setupThread.owner;
	  String s = (new StringBuilder()).append("........setOnItemLongClickListener......list pos....").append(setupThread.owner.mSelectedItemId).toString();
	  contactlist.debug(s);
	  // Returning false leaves the event unconsumed, so the list's default long-press handling,
	  // such as a context menu, can still run.
	  return false;
	}
}
