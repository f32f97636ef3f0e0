/*
 * Stores the long-pressed row's id as the owner's selected index.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class ContactItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final ListLoaderThread lt;	
	
	ContactItemLongClickListener(ListLoaderThread lt)
	{
		this.lt = lt;
	}

	public boolean onItemLongClick(AdapterView parent, View v,
			              int pos, long id) 
	{   
		// The long id is narrowed to an int, so ids beyond the int range would wrap.
		this.lt.owner.selectedIndex = ((Long)id).intValue();     
		return false; // allow further processing
	}
}
