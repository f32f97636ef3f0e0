/*
 * Handler for the "Yes" button of the sync-not-done warning in SyncMessageHandler; it runs
 * MenuGrid.runSyncFlow again on the grid held by that handler.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class RetrySyncClickListener implements DialogInterface.OnClickListener {

   private final SyncMessageHandler syncMessageHandler;

   RetrySyncClickListener
      (final SyncMessageHandler syncMessageHandler) {
      this.syncMessageHandler = syncMessageHandler;
   } // end RetrySyncClickListener()

   public void onClick(DialogInterface dialog, int which) {
	   MenuGrid.runSyncFlow(syncMessageHandler.menuGrid);
   } // end onClick()
} // end RetrySyncClickListener class
