/*
 * Handles key presses on one of AlertStatus's confirmation dialogs. On back, it unregisters the
 * activity's receiver and flips the checkbox whose tap opened the dialog, undoing that tap.
 * checkIndex picks the box: 1 is directPushBox, 2 is syncBox and 3 is reminderBox. Any other value
 * only unregisters the receiver.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyCheckListener implements android.content.DialogInterface.OnKeyListener {
    BackKeyCheckListener(AlertStatus alertstatus, int i) {
        super();
        status = alertstatus;
        checkIndex = i;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // 4 is the back key
        if(i == 4)
        {
            // unregisterReceiver throws when the receiver is not registered. That exception is
            // swallowed so the checkbox restore below still runs.
            try
            {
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
        // Returning false leaves the key unconsumed, so the dialog still carries out its own back
        // handling.
        return false;
    }

    final AlertStatus status;
    private final int checkIndex;
}
