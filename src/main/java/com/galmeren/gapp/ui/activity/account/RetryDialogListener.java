/*
 * Dialog button handler used after a save with no collection chosen; it asks the settings activity
 * to show its dialog with id 2 once more.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * OnClickListener -- redisplays the dialog.
 */
final class RetryDialogListener implements DialogInterface.OnClickListener
{
    final CollectionSaveListener _parent;

    RetryDialogListener(final CollectionSaveListener parent)
    {
        _parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        _parent.settings.showDialog(2);
    }
}
