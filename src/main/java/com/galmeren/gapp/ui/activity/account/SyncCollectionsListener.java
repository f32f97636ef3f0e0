/*
 * Dialog handler that turns the checked rows of a multi-choice dialog into a set of collections to
 * sync, then starts a ping sync. Row 0 means all collections. Otherwise rows 1 to 4 each add a
 * code to lastAction and a label to myCollections, both comma-separated. With nothing checked, a
 * warning appears whose OK reopens the choice dialog. With a choice, the code list goes to
 * PingService.collection and to the COLLECTION column of DB_EAS_SETTINGS before runPingSync. The
 * database opened here is closed in the finally block on every path.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.R;

final class SyncCollectionsListener implements DialogInterface.OnClickListener {
	final SettingsExpList settings;
	SyncCollectionsListener(SettingsExpList s) {
		super();
		settings = s;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AccountSettingsDb database = new AccountSettingsDb(settings.context);
		try {
			 // resumeCheck starts false, and any checked row sets it true, so afterwards it shows
			 // whether anything was chosen.
			 settings.resumeCheck = false;

			// Getting the checked items from the listView
             SparseBooleanArray checkedItems = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
             // The array will hold the values either true or false.
             settings.lastAction = "";	
             String myCollections = "";
             // Row 0 takes priority: when it is checked, rows 1 to 4 are not read even if they are
             // checked too.
             if (checkedItems.get(0)) { //All..					
            
            	 settings.lastAction = "EMAIL,CONTACT,CALENDAR,TASKS";
					
            	 myCollections = settings.getString(R.string.fullsync_all);
                     
            	 settings.resumeCheck = true;
                 
             } else {
            	 
	             // checkAll was not checked.
	             // Check if checkEmail was checked.
	             if (checkedItems.get(1)) {       
	            	 
	            	 settings.lastAction = "EMAIL";	            	 
	            	 myCollections = settings.getString(R.string.email_title);
                     settings.resumeCheck = true;                   
	             }
	             
	             // Check if checkContact was checked.
	             if (checkedItems.get(2)) {
	            	 
	            	 // A comma is added only between codes; for example, rows 1 and 3 give
	            	 // EMAIL,CALENDAR, while row 3 alone gives CALENDAR.
	            	 if (settings.lastAction.trim().length() > 0)
	            		 settings.lastAction = settings.lastAction + ",CONTACT";
	            	 else 
	            		 settings.lastAction = settings.lastAction + "CONTACT";
	            	 
	            	
	            	 if (myCollections.length() == 0) {
	            		 myCollections = settings.getString(R.string.contact_title);
	            	 } else {
	            		 myCollections = myCollections + "," + settings.getString(R.string.contact_title);
	            	 }
	            	 
	            	 settings.resumeCheck = true;                 
	             }
	             
	             // Check if checkCalendar was checked.
	             if (checkedItems.get(3)) {
	            	 
	            	 if (settings.lastAction.trim().length() > 0)
	            		 settings.lastAction = settings.lastAction + ",CALENDAR";
	            	 else 
	            		 settings.lastAction = settings.lastAction + "CALENDAR";
	            	 
	            	 if (myCollections.length() == 0) {
	            		 myCollections = settings.getString(R.string.menu_calendar_label);
	            	 } else {
	            		 myCollections = myCollections + "," + settings.getString(R.string.menu_calendar_label);
	            	 }
	            	 
	            	 settings.resumeCheck = true;               
	             }
	             
	             if (checkedItems.get(4)) {
	            	 
	            	 // The same join with the test reversed: TASKS gets a leading comma only when
	            	 // a code was already added.
	            	 if (settings.lastAction.trim().length() == 0)
	            		 settings.lastAction = settings.lastAction + "TASKS";
	            	 else 
	            		 settings.lastAction = settings.lastAction + ",TASKS";
	            	 
	            	 if (myCollections.length() == 0) {
	            		 myCollections = settings.getString(R.string.menu_tasks_label);
	            	 } else {
	            		 myCollections = myCollections + "," + settings.getString(R.string.menu_tasks_label);
	            	 }
	            	 
	            	 settings.resumeCheck = true;
	             }
             }	
             
			if (!settings.resumeCheck) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(settings.context);
				// Pressing OK reopens dialog 2 through ReopenDialogListener so the user can make a
				// choice.
				builder1.setTitle(R.string.what_sync)
					.setMessage(R.string.select_one_collection)
				
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(android.R.string.ok, new ReopenDialogListener(this));
				AlertDialog alertDialog = builder1.create();
				alertDialog.show();
			} else {
				String[] cols = {
						"COLLECTION"
				};
				String[] vals = {
						settings.lastAction					
				};
				
				PingService.collection = settings.lastAction;
				// An empty table gets a new row inserted; otherwise upsertAccount is called with
				// the same column and value.
				if (database.countAccountRows("DB_EAS_SETTINGS") == 0)
					database.insertAccount("DB_EAS_SETTINGS", cols, vals);
				else
					database.upsertAccount("DB_EAS_SETTINGS", cols, vals);	
				
				
				PingHandler.runPingSync();
			}		
        } catch (Exception e) {
       	 // On any exception the ping sync is still started, and then finally closes the database.
       	 e.printStackTrace();
       	 PingHandler.runPingSync();
      return;
  } finally {
		// Done updating account.
		database.close();
	}
	}

}
