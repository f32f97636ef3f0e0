/*
 * Dialog button handler that logs the call, asks the account database whether "ad_gapp" is
 * licensed, shows dialog 4 only when it is not, and then dismisses the clicked dialog whatever the
 * answer was.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class AdGappCheckClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   AdGappCheckClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end AdGappCheckClickListener()

   public void onClick(DialogInterface dialog, int which) {
      String logText = "mainmenu dialog " + String.valueOf(menuGrid.cb);
      MenuGrid.logCall();
      if (!menuGrid.accountDb.isLicensed
            ("ad_gapp")) {
         menuGrid.showDialog(4);
      }
      dialog.dismiss();
   } // end onClick()
} // end AdGappCheckClickListener class
