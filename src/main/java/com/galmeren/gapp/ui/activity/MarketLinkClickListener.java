/*
 * Opens the market details page for this app's package name: the view intent is built first, the
 * grid is finished and the dialog dismissed, then the SyncSchedules lock is cleared and the intent
 * started; exitCode is left unchanged.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.prefs.SyncSchedules;

final class MarketLinkClickListener implements DialogInterface.OnClickListener {
   private final MenuGrid menuGrid;

   MarketLinkClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end MarketLinkClickListener()

   public void onClick(DialogInterface dialog, int which) {
      Intent mIntent = new Intent
         (Intent.ACTION_VIEW, Uri.parse
            ("http://market.android.com/details?id=" + menuGrid.getPackageName()));
      menuGrid.finish();
      dialog.dismiss();

      SyncSchedules.isLocked = false;
      menuGrid.startActivity(mIntent);
   } // end onClick()
} // end MarketLinkClickListener class
