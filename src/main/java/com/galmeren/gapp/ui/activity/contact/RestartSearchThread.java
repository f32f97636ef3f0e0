package com.galmeren.gapp.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.gapp.ui.activity.EASSync;

/**
 * Reloads device contacts after a delete and, unless a sync is running, reopens the results screen
 * with the same query.
 */
final class RestartSearchThread extends Thread
{
	final DeleteSelectedContactsListener owner;
	
	RestartSearchThread(DeleteSelectedContactsListener owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		//Reload device contacts to reflect the updated status change:
		ContactReferenceLoader.loadContacts(this.owner.owner.appContext);
		
		// Both branches close the progress screen; only an uncancelled one restarts the search.
		if (EASSync.syncCancelled)
		{
			this.owner.owner.finishActivity(9);
		}
		else
		{
			this.owner.owner.finishActivity(9);
			this.owner.owner.finish();
			
			//Unregister the event receiver to prevent a possible
			//duplicate.
			try
			{
				// The receiver may not be registered, so the exception is ignored.
				this.owner.owner.unregisterReceiver(this.owner.owner.screenReceiver);
			}
			catch (Exception ex){}
			// Cleared before the new results activity starts so that it is not seen as busy.
			this.owner.owner.busy = false;
			
			//Start the search after state change.
			Intent i = new Intent(this.owner.owner.appContext, ContactSearchResults.class);
			
			//Include in a bundle:
			Bundle b = new Bundle();
			
			b.putBoolean("SEARCH", true);
			b.putString("QUERY", this.owner.owner.query);
			
			i.putExtras(b);
			
			//Send it:
			this.owner.owner.startActivityForResult(i, 9);
		}
	}
}
