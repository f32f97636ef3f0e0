/*
 * Handler that reloads the ContactList's contacts, with search off, on every message whatever its
 * code. Any exception becomes a code 0 message, carrying the exception text under errMsg, sent to
 * the owner's uiHandler.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ContactListLoadHandler extends Handler {
	final ContactList owner;
	
	ContactListLoadHandler(ContactList ContactList) {
	  owner = ContactList;
	}
	
	@Override
	  public final void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    try{
	    	ContactList.loadContacts(owner, false);
	 	}catch(Exception e){ 
			 Message dMsg = new Message();
		     Bundle b = new Bundle();
		     b.putString("errMsg", e.getMessage());
		     dMsg.setData(b);
		     dMsg.what = 0;
		     owner.uiHandler.sendMessage(dMsg);
		} 
	}
}
