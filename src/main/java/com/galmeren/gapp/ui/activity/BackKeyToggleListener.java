/*
 * On the back key, unregisters the receiver held by AlertStatus and reverses the checkbox chosen
 * by checkIndex. Index 1 is directPushBox, 2 is syncBox and 3 is reminderBox, each flipped from
 * its current state. Other indices change no box.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyToggleListener implements android.content.DialogInterface.OnKeyListener {

    BackKeyToggleListener(AlertStatus alertstatus, int i) {
        super();
        status = alertstatus;
        checkIndex = i;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // 4 is the back key
        if(i == 4)
        {
            // The catch swallows the exception thrown when the receiver is not registered, so the
            // switch below is always reached.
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
        // The key is not consumed, so the dialog keeps its default back behaviour.
        return false;
    }

    final AlertStatus status;
    private final int checkIndex;
}
