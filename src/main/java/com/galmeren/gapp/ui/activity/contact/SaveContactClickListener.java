/*
 * Saves the contact being edited. It copies the form into the contact and rejects it when first,
 * last and company name are all blank or when hasNonAsciiCharacter returns true. Otherwise it
 * inserts or updates the contact in the database, opens a progress screen and starts a cleanup
 * thread. The database is closed in every case.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.galmeren.eas.database.ContactDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;

final class SaveContactClickListener implements View.OnClickListener
{
	final AddEditContact owner;
	
	SaveContactClickListener(AddEditContact owner)
	{
		this.owner = owner;
	}
	
	public final void onClick(View v)
	{
		//Save contact
		ContactDatabase cdb = new ContactDatabase(this.owner.context);
		
		try
		{
			//Init the cipher reference:
			SyncSchedules.initCipher();
			
			// saveFields must run first, because the checks below read the names from the contact
			// it fills.
			this.owner.saveFields();
			
			//If no name has been entered, alert the user:
			if 
			(
				this.owner.contact.getFirstName().trim().length() == 0 && 
				this.owner.contact.getLastName().trim().length() == 0 &&  
				this.owner.contact.getCompanyName().trim().length() == 0
			)
			{
				new AlertDialog.Builder(this.owner)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.contact_name)
				.setPositiveButton
				(
					android.R.string.ok, 
					null
				)
				.create()
				.show();
			}
			//Otherwise do not allow saving -- alert the user:
			else if (this.owner.hasNonAsciiCharacter())
			{
				new AlertDialog.Builder(this.owner)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list)
				.setMessage(R.string.search_alert)
				.setPositiveButton
				(
					android.R.string.ok, 
					null
				)
				.create()
				.show();
			}
			else
			{
				//A new contact is inserted, an existing one is updated:
				if (!this.owner.editing)
				{
					// New contacts always get status 0.
					this.owner.contact.setStatus(0);
					
					cdb.insertContact(this.owner.contact);
				}
				else
				{
					//A contact without a UID gets state 0, otherwise 1:
					if (this.owner.contact.getServerId().trim().length() == 0)
						this.owner.contact.setStatus(0);
					else
						this.owner.contact.setStatus(1);
					// Edited contacts get status 0 without a server id and 1 with one, and
					// missingFields is passed on as the deleted items.
					this.owner.contact.setDeletedItems(this.owner.missingFields);
					
					cdb.updateContact
					(
						this.owner.contact, 
						true
					);
				}
				
				Intent i = new Intent(this.owner, ProgressView.class);
				
				//Set the title:
				i.putExtra("PROGRESSBAR_LABEL", this.owner.getString(R.string.status_updating_contacts));
				
				// The progress screen is started with request code 9, the same code that
				// finishActivity(9) uses elsewhere in this package.
				this.owner.startActivityForResult(i, 9);
				
				Thread t = new ContactCleanupThread(this);
				
				t.start();
			}
		}
		catch (Exception ex)
		{
			// A failure is only printed and not rethrown, so the cipher release below still runs.
			ex.printStackTrace();
		}
		finally
		{
			cdb.close();
		}
		
		//Release the cipher reference:
		SyncSchedules.releaseCipher();
	}
}
