package com.galmeren.gapp.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

/**
 * Deletes or marks every checked search result, then also handles the contact at the given
 * position and restarts the search.
 */
final class DeleteSelectedContactsListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults owner;
	
	private final int position;
	
	DeleteSelectedContactsListener(ContactSearchResults owner, final int position)
	{
		this.owner = owner;
		this.position = position;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		//Delete exported EAS contacts by comparing with selected fields:
		ContactDatabase cdb = new ContactDatabase(this.owner.appContext);
		
		try
		{
			//Init the cipher reference:
			SyncSchedules.initCipher();		
			
			// The checked array is indexed like ContactList.searchResults, so both must be the
			// same length.
			int size = this.owner.checked.length;
			
			ContactSearchResults.logSelectedItem();
			
			for (int i=0; i < size; i++)
			{
				if (this.owner.checked[i])
				{
					// An empty UID means the contact only exists locally and can be removed
					// outright.
					String uid = ContactList.searchResults[i].getServerId().trim();
					
					//Delete the contact from the database
					//if it had not already been exported to EAS...
					if (uid.length() == 0)
					{
						cdb.removeByField("DB_EAS_CONTACT_REFERENCE", 
								"_id", 
								ContactList.searchResults[i].getId());
					}
					else
					{
						// Exported contacts are kept with sync state 2 and updated rather than
						// removed.
						ContactList.searchResults[i].setStatus(2);
						
						cdb.updateContact
						(
							ContactList.searchResults[i],
							true
						);
					}
				}
			}
			
			try
			{
				// Any failure for the single positioned contact, such as an index out of range, is
				// swallowed so the restart still happens.
				String uid = ContactList.searchResults[this.position].getServerId().trim();
				
				//Remove the contact at the given position if it has no UID,
				//otherwise mark it and update it:
				if (uid.length() == 0)
				{
					cdb.removeByField("DB_EAS_CONTACT_REFERENCE",
							"_id", 
							ContactList.searchResults[this.position].getId());
				}
				else
				{
					ContactList.searchResults[this.position].setStatus(2);
					
					cdb.updateContact
					(
						ContactList.searchResults[this.position], 
						true
					);
				}
			}
			catch (Exception ex){}
			
			//Restart contact search:
			Intent i = new Intent(this.owner.appContext, ProgressView.class);
			
			//Set the title:
			i.putExtra("PROGRESSBAR_LABEL", this.owner.getString(R.string.status_loading_contacts));
			
			// Request code 9 is the progress screen; RestartSearchThread closes it with
			// finishActivity(9).
			this.owner.startActivityForResult(i, 9);
			
			// The reload runs on its own thread while the progress screen is showing.
			Thread t = new RestartSearchThread(this);
			t.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Runs even on failure so the database and cipher reference are always released.
			cdb.close();
			
			//Release the cipher reference:
			SyncSchedules.releaseCipher();
		}
	}
}
