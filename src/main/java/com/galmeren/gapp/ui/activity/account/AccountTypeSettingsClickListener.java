/*
 * On a dialog click, clears the shared sync-cancelled flag and opens AccountSettings for the
 * current account type. It waits for a result under request code 0.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.gapp.ui.activity.EASSync;

final class AccountTypeSettingsClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    AccountTypeSettingsClickListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // This is reset before launching, so a cancel from an earlier run does not carry over.
        EASSync.syncCancelled = false;
        Intent intent = new Intent(settings.context, AccountSettings.class);
        Bundle bundle = new Bundle();
        // The extras carry action code 5 and the account type taken from settings.accountInfo,
        // under the keys "ACTION" and "Account Type".
        bundle.putInt("ACTION", 5);
        bundle.putShort("Account Type", settings.accountInfo.getAccountType());
        intent.putExtras(bundle);
        settings.startActivityForResult(intent, 0);
    }
}
