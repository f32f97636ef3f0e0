/*
 * On a dialog click, finishes the settings screen only while PolicyManager.deviceWipePending is
 * set. SettingsReturnThread sets that flag after wiping the account; otherwise the click does
 * nothing.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnExitClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    FinishOnExitClickListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(PolicyManager.deviceWipePending)
            settings.finish();
    }
}
