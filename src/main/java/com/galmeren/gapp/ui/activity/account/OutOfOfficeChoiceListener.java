package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * Records which out-of-office choice (0, 1 or 2) is checked in a single-choice dialog.
 */
final class OutOfOfficeChoiceListener implements DialogInterface.OnClickListener
{
    /**
     * Create an instance of this listener, attached to the specified parent.
     * @param parent the parent view.
     */
    OutOfOfficeChoiceListener(final Settings parent)
    {
        super();
        settings = parent;
    }


    /**
     * Remembers the out-of-office choice; the third choice opens the
     * date picker.
     * @param dialog The dialog which is calling this listener.
     * @param which The button on the dialog that was pressed.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        final AlertDialog    alert = (AlertDialog)dialog;
        final ListView       list = alert.getListView();
        final SparseBooleanArray   checked = list.getCheckedItemPositions();

        // Earlier positions take priority; if nothing is checked, pendingCount is left as it was.
        if (checked.get(0)) {
            settings.pendingCount = 0;
        } else if (checked.get(1)) {
            settings.pendingCount = 1;
        } else if (checked.get(2)) {
            settings.pendingCount = 2;
            final Intent choices = new Intent(settings.context,OutOfOfficeDatePicker.class);
            choices.putExtras(new Bundle());
            // Request code 5 is how the result of the date picker is told apart in the caller.
            settings.startActivityForResult(choices,5);
        }
    }

    /** The parent view. */
    final Settings settings;
}
