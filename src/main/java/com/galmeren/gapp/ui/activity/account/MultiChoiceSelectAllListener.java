/*
 * Makes row 0 of a multi-choice dialog act as a "select all" box kept in step with rows 1 to
 * count-1. Clicking row 0 copies its new state to all other rows. Clicking any other row sets row
 * 0 to checked only if every other row is checked.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class MultiChoiceSelectAllListener implements DialogInterface.OnMultiChoiceClickListener
{
    final SettingsExpList settings;

    MultiChoiceSelectAllListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i, boolean flag)
    {
    	boolean allItems = false;
    	ListView folderDialog = ((AlertDialog)dialoginterface).getListView();
        // Example with 4 rows: checking row 0 sets rows 1, 2 and 3 to checked in this loop.
        if(i == 0)
            for(int j = 1; j < folderDialog.getCount(); j++)
                folderDialog.setItemChecked(j, flag);
        else
        {
            // The scan stops at the first unchecked row. With rows 1 and 2 checked and row 3
            // unchecked, allItems ends false and row 0 is cleared.
            for(int k = 1; k < folderDialog.getCount(); k++)
            {
                allItems = folderDialog.isItemChecked(k);
                if(!allItems)
                    break;
            }
            folderDialog.setItemChecked(0, allItems);
        }
    }
}
