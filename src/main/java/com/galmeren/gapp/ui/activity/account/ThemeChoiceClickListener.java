/*
 * On a dialog click, copies the checked theme row into settings.emailTheme: row 0 gives 0 and row
 * 1 gives 1. If neither row is checked, the value is unchanged. Persisting the value is left to
 * ThemeSaveClickListener.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class ThemeChoiceClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    ThemeChoiceClickListener(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        ListView listview = alertdialog.getListView();
        listview.getCheckedItemPositions();
        if (listview.getCheckedItemPositions().get(0))
            settings.emailTheme = 0;
        else if (listview.getCheckedItemPositions().get(1))
            settings.emailTheme = 1;
    }
}
