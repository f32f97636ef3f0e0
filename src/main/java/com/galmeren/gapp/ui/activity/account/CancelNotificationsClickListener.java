/*
 * On a dialog click, clears the sync-cancelled flag, removes every notification this app has
 * posted, and stops the alert ringtone if it is playing. It then asks SettingsExpList to start an
 * account reset.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class CancelNotificationsClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    CancelNotificationsClickListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        try
        {
            EASSync.syncCancelled = false;
            ((NotificationManager)settings.getSystemService("notification")).cancelAll();
            // Stopping the ringtone has its own catch, so a ringtone failure still lets
            // startAccountReset run; the outer catch swallows errors from any step.
            try
            {
                if(PingService.alertRingtone.isPlaying())
                    PingService.alertRingtone.stop();
            }
            catch(Exception exception) { }
            settings.startAccountReset();
        }
        catch(Exception exception1) { }
    }
}
