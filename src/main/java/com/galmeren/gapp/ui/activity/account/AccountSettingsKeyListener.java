/*
 * When the Back key (key code 4) reaches the dialog, sets the AccountSettings activity's result to
 * RESULT_OK (-1) and finishes it; every other key is ignored.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AccountSettingsKeyListener implements DialogInterface.OnKeyListener
{
    final AccountSettings accountSettings;

    AccountSettingsKeyListener(AccountSettings AccountSettings)
    {
        accountSettings= AccountSettings;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Returning false after finishing leaves the event unconsumed, so the dialog's own Back
        // handling still runs.
        if(i == 4)
        {
            accountSettings.setResult(-1);
            accountSettings.finish();
        }
        return false;
    }
}
