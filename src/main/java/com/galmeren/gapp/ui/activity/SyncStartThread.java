package com.galmeren.gapp.ui.activity;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.SyncScheduler;

final class SyncStartThread extends Thread {

   private final MenuGrid menuGrid;

   SyncStartThread(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end SyncStartThread()

   /**
    * Marks a sync as running while it runs; PingHandler.pingDone and EASSync.syncInProgress are
    * reset by the completion messages.
    */
   public void run() {
      try {
         PingHandler.pingDone = false;
         EASSync.syncInProgress = true;
         SyncScheduler.syncPending = false;
         // This value is read but never used.
         boolean resetSync = EASSync.syncInProgress;
         MenuGrid.runFolderSync(menuGrid);
         menuGrid.loadInitSyncDate();
      } catch (Exception e) {
      }
   } // end run()
} // end SyncStartThread class
