/*
 * When the Back key (code 4) is pressed, reloads the saved contact-filter choice from the
 * DB_EAS_SETTINGS row. It stores the value in settings.contactFilters and re-checks that list
 * position, so the dialog shows the persisted choice again. The settings database is opened on
 * every key event and closed in the finally block.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.database.AccountSettingsDb;

final class ContactFilterLoadKeyListener implements DialogInterface.OnKeyListener
{
    final SettingsExpList settings;

    ContactFilterLoadKeyListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // The database is opened before the key code is checked, which is why the close sits in an
        // outer finally that covers non-Back keys too.
        AccountSettingsDb accountsettingsdb = new AccountSettingsDb(settings.context);
        try{
            if(i == 4)
            try
            {
                AlertDialog alertdialog = (AlertDialog)dialoginterface;
                ListView listview = alertdialog.getListView();
                listview.getCheckedItemPositions();
                Cursor cursor = accountsettingsdb.queryAccount("DB_EAS_SETTINGS");
                cursor.moveToFirst();
                // The stored integer is used directly as a list position: a value of 2 checks the
                // third row. getColumnIndexOrThrow throws IllegalArgumentException if the column
                // is absent, and the catch below only logs it.
                settings.contactFilters = cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_FILTERS"));
                cursor.close();
                listview.setItemChecked(settings.contactFilters, true);
            }catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        finally{ accountsettingsdb.close();
        }
        return false;
    }
}
