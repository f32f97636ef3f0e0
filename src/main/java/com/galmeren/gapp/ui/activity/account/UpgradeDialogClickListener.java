/*
 * On a dialog click, shows dialog 22 when a billing object exists and "up_gapp" is not licensed.
 * The clicked dialog is always dismissed.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class UpgradeDialogClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    UpgradeDialogClickListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // With no billing object, the license check is skipped and no dialog is shown.
        if(settings.billing != null && !settings.billing.isLicensed("up_gapp"))
            settings.showDialog(22);
        dialoginterface.dismiss();
    }
}
