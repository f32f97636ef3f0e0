package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.prefs.SyncSchedules;

/**
 * Click listener that creates an Intent to view a URL. If the user accepts,
 * the Intent is launched and the MenuGrid activity is finished.
 */
final class ViewUriClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;
   private final Uri uri;

   ViewUriClickListener(final MenuGrid menuGrid, final Uri uri) {
      this.menuGrid = menuGrid;
      this.uri = uri;
   } // end ViewUriClickListener()

   /**
    * Starts the viewer before finishing, so the menu closes behind the opened URI.
    */
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      menuGrid.startActivity(intent);
      dialog.dismiss();
      EASSync.exitCode = 1;
      // The lock is cleared both before and after finish, so it is false however finish runs.
      SyncSchedules.isLocked=false;
      menuGrid.finish();
      SyncSchedules.isLocked=false;
   } // end onClick()
} // end ViewUriClickListener class
