package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.R;

/**
 * OK of the what-to-sync dialog: stores the checked collections in the settings row. Row 0 is
 * "all"; rows 1 to 4 are email, contacts, calendar and tasks, and zl accounts have no tasks row.
 */
final class MultiChoiceOkListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    MultiChoiceOkListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SparseBooleanArray checked = ((AlertDialog)dialoginterface).getListView().getCheckedItemPositions();
        String[] names = { "EMAIL", "CONTACT", "CALENDAR", "TASKS" };
        String collection = "";
        for (int row = 1; row <= (settings.zlAccount ? 3 : 4); row++)
        {
            if (checked.get(0) || checked.get(row))
                collection += (collection.length() == 0 ? "" : ",") + names[row - 1];
        }
        // An empty choice is not stored; the user is told to pick at least one collection.
        if (collection.length() == 0)
        {
            new AlertDialog.Builder(settings.context).setTitle(R.string.title_account_setup)
                .setMessage(R.string.select_one_collection)
                .setNeutralButton(android.R.string.ok, null).create().show();
            return;
        }
        AccountSettingsDb accountsettingsdb = new AccountSettingsDb(settings.context);
        try
        {
            accountsettingsdb.upsertAccount("DB_EAS_SETTINGS", new String[] { "COLLECTION" }, new String[] { collection });
        }
        finally
        {
            accountsettingsdb.close();
        }
    }
}
