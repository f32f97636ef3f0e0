/*
 * Turns the rows checked in the clicked AlertDialog's list into a comma-separated list of
 * collection names in menuGrid.tempstring, saves it in the COLLECTION column of DB_EAS_SETTINGS
 * and starts the sync flow. With nothing checked it shows an alert whose OK button shows dialog 2
 * again, and nothing is saved. The settings database opened on entry is closed in finally on every
 * path, including that early return.
 */
package com.galmeren.gapp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.R;

/**
 * Saves the collections checked in the sync selection dialog and starts a sync.
 */
final class SyncCollectionClickListener implements DialogInterface.OnClickListener {

   /**
    * Package-visible so ReopenDialogClickListener can reach the grid and show dialog 2 again.
    */
   final MenuGrid menuGrid;

   SyncCollectionClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end SyncCollectionClickListener()

   public void onClick(DialogInterface dialog, int which) {
      AccountSettingsDb accountSettingsProvider =
         new AccountSettingsDb(menuGrid.cntx);

      try{
        String[] locallines = new String[1];
        String[] columnname = new String[1];

        // selectAllByDefault doubles as a "something checked" flag: it is cleared here and set by
        // every checked row, so it is still false below only when no row is checked.
        menuGrid.selectAllByDefault = false;

        // The cast requires an AlertDialog with a list; positions missing from the returned array
        // read as false.
        SparseBooleanArray sparseArray =
           ((AlertDialog)dialog).getListView().getCheckedItemPositions();

        menuGrid.tempstring = "";
        String label="";

        // Position 0 means all: when it is checked, rows 1 to 4 are not examined and all four
        // names are stored.
        if (sparseArray.get(0)) {
        	menuGrid.tempstring = "EMAIL,CONTACT,CALENDAR,TASKS";
           label = menuGrid.getString(R.string.fullsync_all);
           menuGrid.selectAllByDefault = true;
        } else {
           if (sparseArray.get(1)) {
              menuGrid.tempstring = "EMAIL";
              label = menuGrid.getString(R.string.email_title);
              menuGrid.selectAllByDefault = true;
           }

           if (sparseArray.get(2)) {
              // A comma is added only when tempstring already holds a name, so checking rows 2 and
              // 4 gives "CONTACT,TASKS" and checking only row 3 gives "CALENDAR".
              if (menuGrid.tempstring.trim().length()>0) {
            	  menuGrid.tempstring = menuGrid.tempstring + ",CONTACT";
              } else {
            	  menuGrid.tempstring = menuGrid.tempstring + "CONTACT";
              }
              if (label.length() != 0) {
                 label = label + ",";
              }
              label = label + menuGrid.getString(R.string.contact_title);
              menuGrid.selectAllByDefault = true;
           }

           if (sparseArray.get(3)) {
              if (menuGrid.tempstring.trim().length()>0) {
            	  menuGrid.tempstring = menuGrid.tempstring + ",CALENDAR";
              } else {
            	  menuGrid.tempstring = menuGrid.tempstring + "CALENDAR";
              }

              if (label.length() != 0) {
                 label = label + ",";
              }
              label = label + menuGrid.getString(R.string.menu_calendar_label);
              menuGrid.selectAllByDefault = true;
           }

           if (sparseArray.get(4)) {
              if (menuGrid.tempstring.trim().length()==0) {
            	  menuGrid.tempstring = menuGrid.tempstring + "TASKS";
              } else {
            	  menuGrid.tempstring = menuGrid.tempstring + ",TASKS";
              }

              if (label.length() != 0) {
                 label = label + ",";
              }
              label = label + menuGrid.getString(R.string.menu_tasks_label);
              menuGrid.selectAllByDefault = true;
           }
        }   // end else

        if (!menuGrid.selectAllByDefault) {
           AlertDialog.Builder builder =
              new AlertDialog.Builder(menuGrid.cntx);
           builder.setTitle(R.string.what_sync);
           builder.setMessage(R.string.select_one_collection);
           builder.setIcon(android.R.drawable.ic_dialog_alert);
           builder.setNeutralButton
              (android.R.string.ok, new ReopenDialogClickListener(this));
           builder.create().show();
           return;
        }

        locallines[0] = menuGrid.tempstring;
        columnname[0] = "COLLECTION";

        // With no settings row yet, insert creates one; otherwise upsert rewrites COLLECTION.
        if ((accountSettingsProvider.countAccountRows("DB_EAS_SETTINGS")==0)) {
           accountSettingsProvider.insertAccount
        		("DB_EAS_SETTINGS", columnname, locallines);
        } else {
           accountSettingsProvider.upsertAccount
        		("DB_EAS_SETTINGS", columnname, locallines);
        }
        
        // Cleared before syncing so the completion cases in SyncMessageHandler, which skip their
        // toast and screen while it is true, run normally.
        EASSync.syncCancelled = false;
        String logText = ".. sync.................mSyncCollection........."
              + menuGrid.tempstring;
        MenuGrid.logCall();

        MenuGrid.runSyncFlow(menuGrid);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         accountSettingsProvider.close();
      }
   } // end onClick()
} // end SyncCollectionClickListener class
