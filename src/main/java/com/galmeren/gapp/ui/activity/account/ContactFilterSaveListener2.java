/*
 * On a dialog click, persists settings.contactFilters as a decimal string into the CONTACT_FILTERS
 * column of the DB_EAS_SETTINGS row. For example, 3 is written as "3".
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountSettingsDb;

final class ContactFilterSaveListener2 implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    ContactFilterSaveListener2(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AccountSettingsDb accountsettingsdb = new AccountSettingsDb(settings.context);
        try
        {
            accountsettingsdb.upsertAccount("DB_EAS_SETTINGS", new String[] {
                "CONTACT_FILTERS"
            }, new String[] {
                ((new StringBuilder()).append(settings.contactFilters).toString())
            });
        }
        catch (Exception exception)
        {
            // A failed upsert is only logged, so the on-screen choice can differ from the stored
            // one until the next load.
            exception.printStackTrace();
        }
        finally
        {
            accountsettingsdb.close();
        }
        return;
    }
}
