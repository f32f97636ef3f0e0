/*
 * Handles a dialog button click by doing nothing, so choosing this button alters no settings; it
 * stores the settings activity as parent.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * SettingsNeutralListener - do nothing.
 */
final class SettingsNeutralListener implements DialogInterface.OnClickListener
{
    final Settings _parent;

    SettingsNeutralListener(final Settings parent)
    {
        _parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
    }
}
