/*
 * Back-key handler for the reminder dialog only. On back, it unregisters the AlertStatus receiver
 * and flips reminderBox to undo the tap that opened the dialog. Its structure matches the
 * listeners that take an index.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyReminderListener implements android.content.DialogInterface.OnKeyListener {

    BackKeyReminderListener(AlertStatus alertstatus)
    {
        super();
        status = alertstatus;
        // The index is fixed at 3, so only the reminderBox case of the switch below can run; cases
        // 1 and 2 are never reached through this class.
        checkIndex = 3;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // 4 is the back key
        if(i == 4)
        {
            try
            {
                // Any failure here is ignored, such as the receiver already being unregistered, so
                // the flip still happens.
                status.unregisterReceiver(status.receiver);
            }
            catch(Exception exception) { }
            switch(checkIndex)
            {
            case 1: 
                if(status.directPushBox.isChecked())
                    status.directPushBox.setChecked(false);
                else
                    status.directPushBox.setChecked(true);
                break;
            case 2: 
                if(status.syncBox.isChecked())
                    status.syncBox.setChecked(false);
                else
                    status.syncBox.setChecked(true);
                break;
            case 3: 
                if(status.reminderBox.isChecked())
                    status.reminderBox.setChecked(false);
                else
                    status.reminderBox.setChecked(true);
                break;
            }
        }
        // false lets the dialog go on with its own back handling after the flip.
        return false;
    }

    final AlertStatus status;
    private final int checkIndex;
}
