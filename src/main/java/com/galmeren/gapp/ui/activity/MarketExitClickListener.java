/*
 * Builds a view intent for the market details page of this app's package name. It clears the
 * SyncSchedules lock, sets EASSync.exitCode to 1, finishes the grid and dismisses the dialog, and
 * only then starts the intent. finish() only requests the activity's end, so the activity can
 * still start the intent.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.prefs.SyncSchedules;

final class MarketExitClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   MarketExitClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end MarketExitClickListener()

   public void onClick(DialogInterface dialog, int which) {
      SyncSchedules.isLocked = false;
      Intent mIntent = new Intent
         (Intent.ACTION_VIEW, Uri.parse
            ("http://market.android.com/details?id=" + menuGrid.getPackageName()));
      EASSync.exitCode = 1;
      menuGrid.finish();
      dialog.dismiss();

      menuGrid.startActivity(mIntent);
   } // end onClick()
} // end MarketExitClickListener class
