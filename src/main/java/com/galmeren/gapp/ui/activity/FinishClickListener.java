/*
 * Finish button handler that clears the SyncSchedules lock and sets EASSync.exitCode to 1, then
 * dismisses the dialog before finishing the menu grid activity.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.prefs.SyncSchedules;

final class FinishClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   FinishClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end FinishClickListener()

   public void onClick(DialogInterface dialog, int which) {
      SyncSchedules.isLocked = false;
      EASSync.exitCode = 1;
      dialog.dismiss();
      menuGrid.finish();
   } // end onClick()
} // end FinishClickListener class
