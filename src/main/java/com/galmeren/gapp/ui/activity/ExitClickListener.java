/*
 * Exit button handler that clears the SyncSchedules lock, sets EASSync.exitCode to 1 and finishes
 * the menu grid activity, dismissing the dialog last.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.prefs.SyncSchedules;

final class ExitClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   ExitClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end ExitClickListener()

   public void onClick(DialogInterface dialog, int which) {
      SyncSchedules.isLocked = false;
      EASSync.exitCode = 1;
      menuGrid.finish();
      dialog.dismiss();
   } // end onClick()
} // end ExitClickListener class
