/*
 * On a dialog click, writes settings.emailTheme as a decimal string to the EMAIL_THEME column of
 * the DB_EAS_SETTINGS row, so theme 1 becomes "1". A write failure marks the theme as failed, and
 * the finally block then closes the database and starts a refresh.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountSettingsDb;

final class ThemeSaveClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    ThemeSaveClickListener(SettingsExpList Settings)
    {
        settings = Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AccountSettingsDb accountsettingsdb = new AccountSettingsDb(settings.context);
        try
        {
            accountsettingsdb.upsertAccount("DB_EAS_SETTINGS", new String[] {
                "EMAIL_THEME"
            }, new String[] {
                ((new StringBuilder()).append(settings.emailTheme).toString())
            });
        }
        catch (Exception exception)
        {
            // The return in this catch still runs the finally block, so the refresh starts
            // immediately after a failed write.
            settings.markThemeReadFailed();
        	exception.printStackTrace();
            return;
        }
        finally{
        	accountsettingsdb.close();
        // The refresh also starts if an earlier load had set themeReadFailed, even when this write
        // succeeded.
        if(settings.themeReadFailed)
    		 settings.startDatabaseRefresh();}
        return;
    }
}
