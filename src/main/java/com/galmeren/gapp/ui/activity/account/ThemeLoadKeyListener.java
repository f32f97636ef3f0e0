/*
 * On every key event, opens the settings database, and on the Back key (code 4) reloads
 * EMAIL_THEME from the DB_EAS_SETTINGS row into settings.emailTheme and checks that list row. The
 * finally block closes the cursor and the database, and starts a database refresh if a theme read
 * or write has been marked failed. It then dismisses the dialog.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.database.AccountSettingsDb;

final class ThemeLoadKeyListener implements DialogInterface.OnKeyListener
{
    final SettingsExpList settings;

    ThemeLoadKeyListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        AccountSettingsDb accountsettingsdb = new AccountSettingsDb(settings.context);
        // The cursor is declared outside the try so that finally can close it. It stays null when
        // the key is not Back or the query fails.
        Cursor cursor = null;
        try
        {
            if(i == 4)
            try
            {
                AlertDialog alertdialog = (AlertDialog)dialoginterface;
                ListView listview = alertdialog.getListView();
                listview.getCheckedItemPositions();
                cursor = accountsettingsdb.queryAccount("DB_EAS_SETTINGS");
                cursor.moveToFirst();
                settings.emailTheme = cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_THEME"));
                listview.setItemChecked(settings.emailTheme, true);
            }
            catch (Exception exception)
            {
            	// Any failure, such as a missing EMAIL_THEME column or an empty row, is recorded
            	// on settings. The finally block below then reacts to that mark.
            	settings.markThemeReadFailed();
                exception.printStackTrace();
            }
        }
        finally{
            if (cursor != null) {
                cursor.close();
            }
            accountsettingsdb.close();
            // themeReadFailed may also have been set earlier by ThemeSaveClickListener, so a
            // refresh can start here even when this read succeeded.
            if (settings.themeReadFailed) {
                settings.startDatabaseRefresh();
            }
            // This sits in finally, so the dialog is dismissed whatever key was pressed, not only
            // Back.
            if (dialoginterface != null) {
                dialoginterface.dismiss();
            }
        }
        return false;
    }
}
