/*
 * Handles the result of a contact search for ContactCompose. It first finishes the activity
 * started with request code 33. Code 0 retries provisioning and sync-not-enabled errors through
 * searchContacts, flagging syncPending unless a wipe is pending and clearing the policy key for
 * provisioning; other errors are shown. Code 1 either reports no result or opens GALContactList
 * with the compose action.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.contact.GALContactList;

final class ContactResultHandler extends Handler {
	
	final ContactCompose compose;
	
	ContactResultHandler(ContactCompose compose) {
		this.compose = compose;
	}
	
	
	public void handleMessage(Message msg) {
		// Runs for every message, so the activity with request code 33 is closed before any result
		// or error is shown.
		compose.finishActivity(33);
		int result = msg.what;
		switch (result) {
			case 0 : //Error
				if (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
					if (!PolicyManager.deviceWipePending)
						compose.syncPending = true;
					if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
						compose.account.setPolicyKey("");
					}
					compose.searchContacts();
				}
				else {
					compose.showError (msg.getData().getString("errMsg"));
				}
				break;
			case 1: //Success
				// Stays 0 when contactEntries is null, and that case opens the list.
				int numResults = 0;
				if(GALContactList.contactEntries != null)
					numResults = GALContactList.contactEntries.length;
				String firstContact = "";
				// A single entry whose display name, names, email, fifth phone and company join
				// into blank text counts as no result.
				if(numResults == 1){
				
					firstContact = String.valueOf(GALContactList.contactEntries[0].getDisplayName()); 
					firstContact += GALContactList.contactEntries[0].getFirstName();
					firstContact += GALContactList.contactEntries[0].getLastName(); 
					firstContact += GALContactList.contactEntries[0].getEmail1();  
					// Index 4 needs the phones array to have at least five entries.
					firstContact += GALContactList.contactEntries[0].getPhones()[4];
					firstContact += GALContactList.contactEntries[0].getCompanyName();
			
					firstContact = firstContact.trim();
				}
				if(numResults == 1 && firstContact.length() == 0) {
					new AlertDialog.Builder(compose)
						.setTitle(R.string.search_label)
						.setMessage(R.string.no_result_found)
						.setPositiveButton(android.R.string.ok, null)
						.create()
						.show();
				} else {
					Intent intent = new Intent (compose, GALContactList.class);
					intent.putExtra("ACTION", compose.action);
					compose.startActivityForResult(intent, 0);
				}
				break;
			// Codes other than 0 and 1 go to the base Handler.
			default:
				super.handleMessage(msg);
				break;
		}
	}

}
