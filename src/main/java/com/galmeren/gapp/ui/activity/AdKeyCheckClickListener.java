/*
 * Dialog button handler that logs the call and checks the key held in menuGrid.PKey against the
 * account database; if it is not licensed, dialog 4 is shown, and the clicked dialog is always
 * dismissed afterwards.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class AdKeyCheckClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   AdKeyCheckClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end AdKeyCheckClickListener()

   public void onClick(DialogInterface dialog, int which) {
      String logText = "mainmenu dialog " + String.valueOf(menuGrid.cb);
      MenuGrid.logCall();
      if (!menuGrid.accountDb.isLicensed
            (menuGrid.PKey)) {
         menuGrid.showDialog(4);
      }
      dialog.dismiss();
   } // end onClick()
} // end AdKeyCheckClickListener class
