/*
 * Loads the search results off the UI thread and attaches the tap and long-press handlers to the
 * contact list. It then signals the owner's handler and turns on the context menu.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;

final class ListLoaderThread extends Thread
{
	final ContactSearchResults owner;	
	
	ListLoaderThread(ContactSearchResults owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		//Load contacts from the database:
		this.owner.loadContacts();
		
		//Populate list with search results:
		this.owner.listView = (ListView)this.owner.findViewById(R.id.listcontacts);
		this.owner.listView.setOnItemClickListener(new ContactItemClickListener(this));
		this.owner.listView.setOnItemLongClickListener(new ContactItemLongClickListener(this));
		
		//Display the contacts:
		if (this.owner.adapter.getCount() != 0)
		{
			// When the adapter reports zero rows, nothing is signalled and no context menu is
			// registered.
			this.owner.handler.sendEmptyMessage(0);
			this.owner.registerForContextMenu(this.owner.listView);
		}
	}
}
