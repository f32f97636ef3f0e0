/*
 * Dialog button handler that sets native contact mode to 1, both on the in-memory account and in
 * the CONTACT_NATIVE column of DB_EAS_ACCOUNT. It then loads the stored Contacts sync key,
 * dismisses the dialog, and starts the contact store only if a key is present. Any exception is
 * printed and dropped, so steps done before a failure stay applied.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.gapp.ui.activity.contact.ContactList;

final class ContactSyncDisableListener implements DialogInterface.OnClickListener {

   private final MenuGrid menuGrid;

   ContactSyncDisableListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end ContactSyncDisableListener()

   public void onClick(DialogInterface dialog, int which) {
      try {
         ContactList.suppressMenuActions = false;
         menuGrid.syncAccount.setContactNative(1);
         AccountSettingsDb accountSettingsProvider =
        		 new AccountSettingsDb(menuGrid.app);
         String[] locallines = new String[1];
         String[] columnname = new String[1];

         locallines[0] = "1"; //$NON-NLS-1$
         columnname[0] = "CONTACT_NATIVE"; //$NON-NLS-1$
         accountSettingsProvider.upsertAccount
      	  ("DB_EAS_ACCOUNT", columnname, locallines);
         accountSettingsProvider.close();

         SyncKeyDao syncKeyDao = new SyncKeyDao(menuGrid.cntx);
         // The key tested below is read from the SyncState singleton after this load, so the load
         // has to come before the check.
         syncKeyDao.loadSyncKey("Contacts");
         syncKeyDao.close();

         dialog.dismiss();
         // A null key, or one that is "0" after trimming, means no contact sync has happened yet
         // and nothing more is done; any other value, such as "12", starts the contact store.
         if ((SyncState.getInstance().getSyncKey() == null) || 
             (SyncState.getInstance().getSyncKey().trim().equals("0"))) {//$NON-NLS-1$
         } else {
             MenuGrid.startContactStore(menuGrid);
         }
      } catch (Exception excp) {
         excp.printStackTrace();
      }
   } // end onClick()
} // end ContactSyncDisableListener class
