/*
 * Dialog button handler whose click does nothing, so the press changes no state; it holds a
 * schedule-list item listener as its parent.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

/**
 * DismissListener - do nothing.
 */
final class DismissListener implements DialogInterface.OnClickListener
{
    final ScheduledListItemClickListener _parent;

    DismissListener(final ScheduledListItemClickListener parent)
    {
        _parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
    }
}
