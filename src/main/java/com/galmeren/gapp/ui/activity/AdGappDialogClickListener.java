/*
 * Dialog button handler that logs the call and checks the fixed key "ad_gapp" against the account
 * database; an unlicensed result brings up dialog 4, and the clicked dialog is dismissed on both
 * paths.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class AdGappDialogClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   AdGappDialogClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end AdGappDialogClickListener()

   public void onClick(DialogInterface dialog, int which) {
      String logText = "mainmenu dialog " + String.valueOf(menuGrid.cb);
      MenuGrid.logCall();
      if (!menuGrid.accountDb.isLicensed
            ("ad_gapp")) {
         menuGrid.showDialog(4);
      }
      dialog.dismiss();
   } // end onClick()
} // end AdGappDialogClickListener class
