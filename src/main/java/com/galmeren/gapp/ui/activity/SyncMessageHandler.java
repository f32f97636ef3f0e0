/*
 * Dispatches on msg.what. Error codes 0, 3, 5, 7 and 9 either restart the matching sync or record
 * the error and show an error dialog. Codes 109 and 145 end a sync run, restart PingService and
 * post a follow-up message. Codes 1, 2, 6, 8 and 10 report completion and open a screen unless
 * EASSync.syncCancelled is set, and 11 to 15 show a toast, a warning or a dialog, or start a
 * background load. State is shared through static flags on PingHandler, EASSync and SyncSchedules
 * and through fields of the menu grid.
 */
package com.galmeren.gapp.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.calendar.CalendarDayView;
import com.galmeren.gapp.ui.activity.contact.ContactList;
import com.galmeren.gapp.ui.activity.email.EmailExpList;
import com.galmeren.gapp.ui.activity.tasks.TaskExpList;
import com.galmeren.gapp.R;

/**
 * Handles sync status and error messages for MenuGrid.
 */
final class SyncMessageHandler extends Handler {

   /**
    * Package-visible so RetrySyncClickListener and SyncRunnable can reach the grid.
    */
   final MenuGrid menuGrid;

   SyncMessageHandler(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end SyncMessageHandler()

   public void handleMessage(Message msg) {
	  // Opened for every message, even those that never touch it, and closed in the finally block.
	  SyncKeyDao syncKeyDao = new SyncKeyDao(menuGrid.cntx);
      String logText = "IN Handler: " + msg.what;
      MenuGrid.logCall();
      try {

         // syncMsg and bs are filled only by cases 109 and 145, which forward a follow-up message
         // to the grid's messageHandler.
         Message syncMsg = new Message();
         Bundle bs = new Bundle();

         switch (msg.what) {
            case 0: 
            case 5: 
            case 3: 
            case 7: 
            case 9: 
               // Error messages must carry an "errMsg" string; without it, equals throws and the
               // catch below drops the message. These two errors are recovered from by starting
               // the same sync again instead of reporting.
               if (((msg.getData().getString("errMsg").equals
            	        ("Device Provisioning required"))
                     || (msg.getData().getString("errMsg").equals("Synchronization not enabled")))) {
            	  // initSyncDone is set only while no device wipe is pending.
            	  if (!PolicyManager.deviceWipePending) {
                      menuGrid.initSyncDone = true;
            	  }
                  if (msg.getData().getString("errMsg").equals
                   	      ("Device Provisioning required")) {
                	  // Only the provisioning error clears the stored policy key before the
                	  // restart.
                	  menuGrid.syncAccount.setPolicyKey("");
                  }
                  // Code to restart: 0 full sync flow, 3 calendar, 5 email, 7 tasks, 9 contacts;
                  // for example "Synchronization not enabled" with what 5 restarts only the email
                  // sync.
                  if (msg.what == 0) {
                      MenuGrid.runSyncFlow(menuGrid);
                  } else if (msg.what == 3) {
                	  menuGrid.startCalendarSync();
                  } else if (msg.what == 5) {
                	  menuGrid.startEmailSync();
                  } else if (msg.what == 7) {
                	  menuGrid.startTasksSync();
                  } else if (msg.what == 9) {
                	  menuGrid.startContactSync();
                  }
                  break;
               }

               // Any other error ends the run: pingDone and syncInProgress are reset and the
               // activity started with request code 9 is finished.
               PingHandler.pingDone = true;
               EASSync.syncInProgress = false;
               menuGrid.finishActivity(9);

               // Except for this one data-wipe text, the error is written to the ERROR column of
               // the matching collection rows before the dialog appears.
               if (!(msg.getData().getString("errMsg").equals
                  ("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))) {
                  String errCollection = msg.getData().getString("errMsg");
                  String[] locallines = new String[1];
                  String[] columnname = new String[1];

                  // Same code mapping as above: 0 marks Inbox, Contacts, Calendar and Tasks, and
                  // each other code marks one collection.
                  switch (msg.what) {
                 	 case 0:
                        columnname[0] = "ERROR";
                        locallines[0] = errCollection;
                        syncKeyDao.updateSyncKey
                        	("Inbox", columnname, locallines);
                        syncKeyDao.updateSyncKey
                        	("Contacts", columnname, locallines);
                        syncKeyDao.updateSyncKey
                    		("Calendar", columnname, locallines);
                        syncKeyDao.updateSyncKey
                	    	("Tasks", columnname, locallines);
                 		break;
                 	 case 5:
                        columnname[0] = "ERROR";
                        locallines[0] = errCollection;
                        syncKeyDao.updateSyncKey
                    		("Inbox", columnname, locallines);
                		break;
                 	 case 3:
                        columnname[0] = "ERROR";
                        locallines[0] = errCollection;
                        syncKeyDao.updateSyncKey
                    		("Calendar", columnname, locallines);
                		break;
                 	 case 7:
                        columnname[0] = "ERROR";
                        locallines[0] = errCollection;
                        syncKeyDao.updateSyncKey
                    		("Tasks", columnname, locallines);
                		break;
                 	 case 9:
                        columnname[0] = "ERROR";
                        locallines[0] = errCollection;
                        syncKeyDao.updateSyncKey
                    		("Contacts", columnname, locallines);
                		break;
                  }
               }
            
               // The error dialog is shown whether or not the error was recorded, including for
               // the data-wipe text.
               menuGrid.showErrorDialog
            	  	(msg.getData().getString("errMsg"), "ERROR");
               break;
            
            // Completion path: reset the sync flags, restart PingService with START_SYNC, finish
            // request 9, release the wake lock, then post code 2 carrying the completion text.
            case 109:
               PingHandler.pingDone = true;
               EASSync.syncInProgress = false;
               Intent intent = 
                  new Intent(menuGrid.cntx, PingService.class);
               intent.setAction("START_SYNC");
               menuGrid.cntx.startService(intent);
               menuGrid.finishActivity(9);
               menuGrid.releaseWakeLock();
               bs.putString("Msg", menuGrid.getString(R.string.sync_completed_msg));
               syncMsg.setData(bs);
   
               // The follow-up carries its text under "Msg", the key case 2 reads.
               syncMsg.what = 2;
               // send message to MenuGrid to show sync is over
               menuGrid.messageHandler.sendMessage(syncMsg);
               break;
               
            case 1:
               // After a cancel, the toast is skipped.
               if (!EASSync.syncCancelled) {
                  Toast toast = Toast.makeText
                     (menuGrid.getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                  toast.show();
               }
               break;
            case 2:
               // After a cancel, the day view is not opened either, because the whole
               // block is skipped.
               if (!EASSync.syncCancelled) {
                  Toast toast = Toast.makeText
                     (menuGrid.cntx, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                  toast.show();
                  // loadInitSyncDate runs before the day view starts; SyncSchedules.dateStamp is
                  // passed as DAY_VIEW_DATE with request code 1.
                  menuGrid.loadInitSyncDate();
                  SyncSchedules.isRunning = true;
       
                  intent = new Intent(menuGrid.cntx, CalendarDayView.class);
                  intent.putExtra("DAY_VIEW_DATE",SyncSchedules.dateStamp);
                  menuGrid.startActivityForResult(intent, 1);
               }
               break;
            // Code 6 sets the static currentFolder to the inbox tab before starting the email list
            // with request code 0.
            case 6:
               if (!EASSync.syncCancelled) {
                  Toast toast = Toast.makeText
                     (menuGrid.cntx, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                  toast.show();
      
                  EmailExpList.currentFolder = "tab_inbox";
                  intent = 
                     new Intent(menuGrid.cntx, EmailExpList.class);
                  menuGrid.startActivityForResult(intent, 0);
              }
               break;
            // Code 8 selects the today tab and keeps the task intent in menuGrid.taskIntent,
            // starting it with request code 3.
            case 8:
               if (!EASSync.syncCancelled) {
                  Toast toast = Toast.makeText
                     (menuGrid.cntx, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                  toast.show();
      
                  TaskExpList.currentTab = "tab_today";
                  menuGrid.taskIntent = 
                     new Intent(menuGrid.cntx, TaskExpList.class);
                  menuGrid.startActivityForResult(menuGrid.taskIntent, 3);
               }
               break;
      
            // Code 10 clears ContactList.suppressMenuActions before opening the contact list with
            // request code 1.
            case 10:
               if (!EASSync.syncCancelled) {
                  Toast toast = Toast.makeText
                     (menuGrid.cntx, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                  toast.show();
                  ContactList.suppressMenuActions = false;
                  intent = 
                     new Intent(menuGrid.cntx, ContactList.class);
                  // A fresh Bundle is used, so the extras hold only SEARCH false and an empty
                  // QUERY.
                  bs = new Bundle();
                  bs.putBoolean("SEARCH", false);
                  bs.putString("QUERY","");
                  intent.putExtras(bs);
                  menuGrid.startActivityForResult(intent, 1);
               }
               break;
      
            // Code 12 asks about retrying: Yes runs the sync flow again, No only closes the alert.
            case 12:
               AlertDialog.Builder builder = 
                  new AlertDialog.Builder(menuGrid.cntx);
               builder.setTitle("Warning");
               builder.setMessage(R.string.sync_notdone);
               builder.setIcon(android.R.drawable.ic_dialog_alert);
               builder.setPositiveButton
                  ("Yes", new RetrySyncClickListener(this));
               builder.setNegativeButton
                  ("No", new NoOpWarningClickListener(this));
               builder.create().show();
               break;
      
            // Code 11 shows the "Msg" text with no cancel check.
            case 11:
               Toast toast = Toast.makeText
                  (menuGrid.cntx, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
               toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
               toast.show();
               break;
      
            // Dialogs 5 and 6 are shown only while the activity is not finishing.
            case 13:
               if (!menuGrid.isFinishing()) {
                  menuGrid.showDialog(5);
               }
               break;
      
            case 14:
               if (!menuGrid.isFinishing()) {
                  menuGrid.showDialog(6);
               }
               break;
            // Code 15 runs MenuGrid.loadOwnedItems on a new thread through SyncRunnable, keeping
            // that work off this handler's thread.
            case 15:
               new Thread(new SyncRunnable(this)).start();
               break;

            // Like 109, but it reloads the init sync date first and follows with code 1, which
            // shows only the fixed completion toast and opens no screen.
            case 145:
               menuGrid.loadInitSyncDate();
               MenuGrid.logCall();
               MenuGrid.logCall();
               menuGrid.finishActivity(9);
               menuGrid.releaseWakeLock();
               PingHandler.pingDone = true;
               EASSync.syncInProgress = false;
               intent = 
                  new Intent(menuGrid.cntx, PingService.class);
               intent.setAction("START_SYNC");
               menuGrid.cntx.startService(intent);
               syncMsg.what = 1;
               menuGrid.messageHandler.sendMessage(syncMsg);
               break;
         }
      } catch (Exception e) {
      } finally {
    	 // Runs for every message, including ones whose case threw.
    	 syncKeyDao.close();
      }
   } // end handleMessage()
} // end SyncMessageHandler class
