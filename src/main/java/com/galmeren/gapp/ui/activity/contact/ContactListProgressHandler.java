/*
 * Relays each message code unchanged to ProgressView's static progress handler, but drops every
 * message once the sync has been cancelled.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class ContactListProgressHandler extends Handler {
	final ContactList owner;

	ContactListProgressHandler(ContactList ContactList) {
	  owner = ContactList;
	}

	@Override
	public final void handleMessage(Message msg) {
    	if(!EASSync.syncCancelled){
    		ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
