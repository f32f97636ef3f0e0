/*
 * Dialog button handler that asks the menu grid's account database whether the key in PKey is
 * licensed, shows dialog 4 when it is not, and then always dismisses the clicked dialog.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class AdCheckDialogClickListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   AdCheckDialogClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end AdCheckDialogClickListener()

   public void onClick(DialogInterface dialog, int which) {
      if (!menuGrid.accountDb.isLicensed(menuGrid.PKey)) {
         menuGrid.showDialog(4);
      }
      dialog.dismiss();
   } // end onClick()
} // end AdCheckDialogClickListener class
