/*
 * Message handler that background threads drive by code. Code 0 reports an error or restarts the
 * sync, and 1 replaces the list after a sync. Codes 2 and 3 attach the search and list adapters, 4
 * re-enables menu actions and 5 rebuilds the list adapter. Code 107 ends a sync and posts code 1
 * to the owner's uiHandler. A SyncKeyDao is opened for every message, whatever its code, and
 * closed in finally; any exception is printed and goes no further.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.galmeren.eas.contact.ContactReferenceLoader;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

final class ContactListHandler extends Handler {
	
	final ContactList owner;

	ContactListHandler(ContactList ContactList) {
	  owner = ContactList;
	}

	@Override
	public final void handleMessage(Message msg) {
	      SyncKeyDao syncKeyDao = new SyncKeyDao(owner.application);
	      try {
	    	  Message dMsg = new Message();
		      Bundle b = new Bundle();
	    	  switch (msg.what) {
	            case 0:
	            	// These two error texts restart the sync instead of showing the error. If no
	            	// device wipe is pending, the owner is also marked as needing a reset.
	            	if("Device Provisioning required".equals(msg.getData().getString("errMsg")) || 
	            		"Synchronization not enabled".equals(msg.getData().getString("errMsg"))) {
	            	    if(!PolicyManager.deviceWipePending) {
	            	    	owner.needsReset = true;
	            	    }
	            	    // Non-null here, since one of the two matches above succeeded. Only the
	            	    // provisioning case blanks the stored account password before the sync
	            	    // restarts.
	            	    if(msg.getData().getString("errMsg").equals("Device Provisioning required")) {
	            		    owner.accountSettings.setPassword("");
	            	    }
	            		owner.startSync();
	            	}else{
	            		// Any other error ends the ping and sync state and is shown. It is also
	            		// stored as the Contacts sync key's ERROR value unless it is the data-wipe
	            		// partnership text.
	            		PingHandler.pingDone = true;
	            		EASSync.syncInProgress = false;
	            		if(!"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(msg.getData().getString("errMsg"))){
	            			syncKeyDao.updateSyncKey("Contacts", new String[]{"ERROR"},new String[]{msg.getData().getString("errMsg")});
	            		}
	                    owner.showMessage(msg.getData().getString("errMsg"), "ERROR");
	            	}
	            	break;
	            case 1:
	            	// Unregistering throws if the receiver is not registered, so that failure is
	            	// ignored. The screen is then replaced by a new ContactList started with
	            	// request code 9, after the cached contact references are dropped.
	            	try{
	            		owner.unregisterReceiver(owner.syncResultReceiver);
	            	}catch(Exception e){}
	            	owner.finish();
	                ContactList.suppressMenuActions = false;
			        ContactReferenceLoader.contacts = null;
		   	     	Intent i = new Intent(owner.application, ContactList.class);
		   	     	Bundle bun = new Bundle();
		   	     	bun.putBoolean("SEARCH", false);
		   	     	bun.putString("QUERY", "");
		   	        i.putExtras(bun);
		   	        owner.startActivityForResult(i, 9);
		      		// The completion toast is skipped when the sync was cancelled.
		      		if(!EASSync.syncCancelled){
			            Toast toast = Toast.makeText(owner.getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
			            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			            toast.show();
		      		}
	            	break;
	            case 2:
		    	      // Codes 2 and 3 let ContactListSetupThread, which runs on its own thread,
		    	      // attach adapters through a handler.
		    	      owner.searchEdit.setAdapter(owner.searchAdapter);
	            	break;
	            case 3:
	                owner.contactListView.setAdapter(owner.contactAdapter);
	            	break;
	            case 4:
	            	ContactList.suppressMenuActions = false;
	            	break;
	            case 5:
	                // Setting a null adapter and clearing the child views first makes the list
	                // drop its existing rows before the new adapter is attached.
	                owner.contactAdapter = new ContactListAdapter(owner, owner.application);
		   	     	ListView lv = (ListView)owner.findViewById(R.id.listcontacts);
		   	     	lv.setCacheColorHint(0);
		   	     	lv.removeAllViewsInLayout();
				    lv.setAdapter(null);
		   	     	lv.requestLayout();
		   	     	lv.setAdapter(owner.contactAdapter);
		   	     	lv.setTextFilterEnabled(true);
		   	     	lv.getParent().requestLayout();
		   	     	owner.finishActivity(9);
	            	break;
	            case 107:
				    owner.finishActivity(9);
				    // Assumes the owner's wake lock is held; an exception from release is caught
				    // below and the rest of this case is skipped.
				    owner.wakeLock.release();
		      		b.putString("Msg", owner.getString(R.string.sync_completed_msg));
		      		dMsg.setData(b);
		      		dMsg.what = 1;
		      		owner.uiHandler.sendMessage(dMsg);
		    		EASSync.syncInProgress = false;
					// Ping syncing restarts only after syncInProgress is cleared.
					PingHandler.runPingSync();
	            	break;
	            default:
	              break;
	          }
		      } catch (Exception e) {
		        e.printStackTrace();
		      } finally {
		    	  syncKeyDao.close();
		      }
	    }
}
