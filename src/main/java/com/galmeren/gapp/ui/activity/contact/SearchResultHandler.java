package com.galmeren.gapp.ui.activity.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

/**
 * Handles GAL search results: errors, finished results, and sync status codes.
 */
final class SearchResultHandler extends Handler
{
	final SearchGAL owner;	
	
	SearchResultHandler(SearchGAL owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{	
		// Closes the activity started with code 33 before handling any message.
		this.owner.finishActivity(33);
		
		switch (msg.what)
		{
			case 0:
			{
				// These two error texts lead to a retry instead of an alert; a missing errMsg
				// throws here.
				if (!msg.getData().getString("errMsg").equals("Device Provisioning required") &&
					!msg.getData().getString("errMsg").equals("Synchronization not enabled"))
					this.owner.showAlert(msg.getData().getString("errMsg"));
				else
				{
					this.owner.resetRequired = true;
					
					//If the device should be provisioned, then do this now:
					if (msg.getData().getString("errMsg").equals("Device Provisioning required"))
					{
						// An empty policy key makes the retried search provision again.
						SearchGAL.account.setPolicyKey("");
					}
					
					//Restart the search:
					this.owner.startSearch();
				}
				
				break;
			}
			//Contact search has completed:
			case 1:
			{
				//Retrieve results from the database and display it:
				this.owner.loadResults();
				
				// Treats a blank first entry the same as no results.
				if (this.owner.results == null || this.owner.results.size() == 0 || this.owner.results.get(0).trim().length() == 0)
				{
					new AlertDialog.Builder(this.owner)
					.setTitle(R.string.search_results_label)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.no_result_found)
					.setPositiveButton
					(
						android.R.string.ok, 
						new NoOpDialogListener(this)
					)
					.create()
					.show();
				}
				else
				{
					//Send the results to the results activity:
					Intent i = new Intent(this.owner.context, GALContactList.class);
					//Add results to a bundle:
					Bundle b = new Bundle();
					b.putString("ACTION", this.owner.action);
					b.putString("ACTION_SPECIFIC", this.owner.actionSpecific);
					b.putStringArrayList("GALContacts", this.owner.results);
					i.putExtras(b);
					
					//Determine if this is an out of office lookup request:
					if (this.owner.listType.trim().equals("OWA"))
					{
						// Marks the request as an out-of-office lookup.
						i.putExtra("CLASS", "OWA");
					}
					
					//Display another activity:
					this.owner.startActivityForResult(i, 11);
				}
				break;
			}
			// Status codes 115 and 116 redo the result load only when the sync is not complete,
			// and load it only when the search was not cancelled.
			case 115:
			case 116:
				if (!EASSync.syncComplete)
				{
					this.owner.finishActivity(33);
					
					if (!EASSync.syncCancelled)
						this.owner.resultHandler.sendEmptyMessage(1);
				}
				break;
			default:
			{
				super.handleMessage(msg);
				break;
			}
		}
	}
}
