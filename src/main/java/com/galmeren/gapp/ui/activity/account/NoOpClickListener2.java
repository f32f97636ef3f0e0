/*
 * Click listener whose onClick does nothing; a click on its button simply lets the dialog close.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;

    NoOpClickListener2(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
