/*
 * OK handler for the alert shown when no collection is checked; it shows dialog 2 on the menu grid
 * again, reaching the grid through the SyncCollectionClickListener it was built with.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class ReopenDialogClickListener implements DialogInterface.OnClickListener {

   private final SyncCollectionClickListener syncCollectionListener;

   ReopenDialogClickListener
      (final SyncCollectionClickListener syncCollectionListener) {
      this.syncCollectionListener = syncCollectionListener;
   } // end ReopenDialogClickListener()

   public void onClick(DialogInterface dialog, int which) {
	  syncCollectionListener.menuGrid.showDialog(2);
   } // end onClick()
} // end ReopenDialogClickListener class
