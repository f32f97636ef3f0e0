/*
 * Dialog button handler that sets native contact mode to 0: the in-memory account flag is changed,
 * "0" is upserted into the CONTACT_NATIVE column of DB_EAS_ACCOUNT, and the dialog is dismissed.
 * No exception is caught here, so a database error propagates out of onClick.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountSettingsDb;

final class ContactSyncOffListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   ContactSyncOffListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end ContactSyncOffListener()

   public void onClick(DialogInterface dialog, int which) {
      menuGrid.syncAccount.setContactNative(0);
      AccountSettingsDb accountSettingsProvider =
     		 new AccountSettingsDb(menuGrid.app);
      String[] locallines = new String[1];
      String[] columnname = new String[1];

      locallines[0] = "0"; //$NON-NLS-1$
      columnname[0] = "CONTACT_NATIVE"; //$NON-NLS-1$
      accountSettingsProvider.upsertAccount
   	  ("DB_EAS_ACCOUNT", columnname, locallines);
      accountSettingsProvider.close();

      dialog.dismiss();
   } // end onClick()
} // end ContactSyncOffListener class
