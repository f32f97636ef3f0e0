package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the tapped GAL entry and opens it.
 */
final class GalItemClickListener implements AdapterView.OnItemClickListener
{
	final GALContactList owner;	
	
	GalItemClickListener(GALContactList owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		//Select an item when it is clicked on:
		try
		{
			//The reported position is one past the entry's index:
			this.owner.selectedIndex = position - 1;
			
			this.owner.showSelectedContact();
		}
		//Sometimes this exception is thrown:
		catch (Exception ie){}
	}
}
