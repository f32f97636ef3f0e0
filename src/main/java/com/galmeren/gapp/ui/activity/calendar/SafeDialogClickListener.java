/*
 * Dialog button handler that runs the activity's delete step, printing any Exception so that a
 * failed delete does not crash the dialog click.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.DialogInterface;

final class SafeDialogClickListener implements DialogInterface.OnClickListener {
    SafeDialogClickListener(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Errors are not caught here; only subclasses of Exception are.
            CalendarEventAddEdit.runDelete(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
