/*
 * Handles results posted back to the settings screen. Code 0 carries an "errMsg" string. Two
 * specific messages trigger a refresh of server settings, and any other message is shown as an
 * alert. Code 1 opens the OutOfOffice screen for a result under request code 12, unless the sync
 * was cancelled. Other codes are ignored.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;

final class SettingsResultHandler extends Handler
{
    final SettingsExpList settings;

    SettingsResultHandler(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0: // '\0'
            // Both matching messages set needsRefresh and reload server settings. Only "Device
            // Provisioning required" also clears the stored policy key first.
            if(message.getData().getString("errMsg").equals("Device Provisioning required") || message.getData().getString("errMsg").equals("Synchronization not enabled"))
            {
                settings.needsRefresh = true;
                if(message.getData().getString("errMsg").equals("Device Provisioning required"))
                    SettingsExpList.accountSettings.setPolicyKey("");
                settings.loadServerSettings();
            } else
            {
                // The error text becomes the alert body, with the title "ERROR".
                settings.showAlert(message.getData().getString("errMsg"), "ERROR");
            }
            break;

        case 1: // '\001'
            // A cancelled sync suppresses the screen so it does not appear after the user backed
            // out.
            if(!EASSync.syncCancelled)
            {
                Intent intent = new Intent(settings.context, OutOfOffice.class);
                settings.startActivityForResult(intent, 12);
            }
            break;
        }
    }
}
