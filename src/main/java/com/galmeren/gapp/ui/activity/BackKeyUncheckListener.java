/*
 * On the back key, unregisters the AlertStatus receiver and then adjusts the box chosen by
 * checkIndex. Index 1 flips directPushBox back from its current state. Index 2 leaves syncBox
 * unchecked whether or not it was checked before. Unknown indices touch no box.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyUncheckListener implements android.content.DialogInterface.OnKeyListener {

    BackKeyUncheckListener(AlertStatus alertstatus, int i) {
        super();
        status = alertstatus;
        checkIndex = i;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // 4 is the back key
        if(i == 4)
        {
            try
            {
                // A failing unregister, for example when nothing is registered, is ignored so the
                // box handling still runs.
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
                    status.syncBox.setChecked(false);
                break;
            case 3: 
                if(status.reminderBox.isChecked())
                    status.reminderBox.setChecked(true);
                else
                    status.reminderBox.setChecked(false);
                break;
            }
        }
        // Returning false keeps the event unconsumed, so the dialog still reacts to back itself.
        return false;
    }

    final AlertStatus status;
    private final int checkIndex;
}
