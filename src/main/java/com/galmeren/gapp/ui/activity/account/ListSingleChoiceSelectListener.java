/*
 * Reads which of the first three rows is checked in a single-choice dialog and records it in
 * settings.pendingCount as 0, 1 or 2. Choosing the third row also opens OutOfOfficeDatePicker for
 * a result under request code 5.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;

final class ListSingleChoiceSelectListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    ListSingleChoiceSelectListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	ListView list = ((AlertDialog)dialoginterface).getListView();
    	SparseBooleanArray checkedItems = list.getCheckedItemPositions();
        // Rows are tested in order 0, 1, 2, and the first checked one wins. If none is checked,
        // pendingCount keeps its previous value.
        if (checkedItems.get(0))
            settings.pendingCount = 0;
        else if (checkedItems.get(1))
            settings.pendingCount = 1;
        else if (checkedItems.get(2))
        {
            settings.pendingCount = 2;
            // Only option 2 needs a date range, so only this branch launches the picker; the
            // Bundle passed is empty.
            Intent intent = new Intent(settings.context, OutOfOfficeDatePicker.class);
            intent.putExtras(new Bundle());
            settings.startActivityForResult(intent, 5);
        }
    }
}
