/*
 * Background task started by SyncMessageHandler for code 15 that calls MenuGrid.loadOwnedItems
 * with the handler's grid; any exception is caught and dropped, so the thread ends quietly.
 */
package com.galmeren.gapp.ui.activity;

final class SyncRunnable implements Runnable {

   private final SyncMessageHandler syncMessageHandler;

   SyncRunnable(final SyncMessageHandler syncMessageHandler) {
      this.syncMessageHandler = syncMessageHandler;
   } // end SyncRunnable()

   public void run() {
      try {
    	  MenuGrid.loadOwnedItems(syncMessageHandler.menuGrid);
      } catch (Exception e) {  }
   } // end run()
} // end SyncRunnable class
