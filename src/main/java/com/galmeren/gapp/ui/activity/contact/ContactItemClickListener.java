/*
 * Opens the tapped search result in the contact viewer, passing its list position as the ID and
 * marking the request as coming from a search.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ContactItemClickListener implements AdapterView.OnItemClickListener 
{
	final ListLoaderThread lt;	
	
	ContactItemClickListener(ListLoaderThread lt)
	{
		this.lt = lt;
	}
	
	/**
	 * While resultCount is zero a tap is ignored, so an empty result list never opens the viewer.
	 */
	public void onItemClick(AdapterView parent, View view, 
			int position, long id) 
	{
		//If the list is empty then return nothing:
		if (this.lt.owner.resultCount != 0)
		{
			//Otherwise, display the contact:
			Intent i = new Intent(this.lt.owner.appContext, ViewContact.class);
				
			Bundle b = new Bundle();
				
			b.putBoolean("SEARCH", true);
			b.putInt("ID", position);
			
			i.putExtras(b);
			
			this.lt.owner.startActivityForResult(i, 2);
		}
	} 
}
