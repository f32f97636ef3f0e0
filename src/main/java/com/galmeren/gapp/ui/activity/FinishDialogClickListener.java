/*
 * Finish button handler that dismisses the dialog first, then clears the SyncSchedules lock, sets
 * EASSync.exitCode to 1, finishes the menu grid, and clears the lock once more after finish.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.prefs.SyncSchedules;

final class FinishDialogClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   FinishDialogClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end FinishDialogClickListener()

   public void onClick(DialogInterface dialog, int which) {
	   dialog.dismiss();
	   SyncSchedules.isLocked=false;
       EASSync.exitCode = 1;
       menuGrid.finish();
       SyncSchedules.isLocked=false;
   } // end onClick()   
}  // end FinishDialogClickListener class
