/*
 * On a dialog click, unchecks whichever of directPushBox and syncBox has its active flag set, and
 * clears that flag. Afterwards both boxes are unchecked and both flags are false.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class ClearSelectionClickListener implements android.content.DialogInterface.OnClickListener {

    ClearSelectionClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        AlertStatus alertstatus = status;
        String s = (new StringBuilder("directpush")).append(status.directPushActive).toString();
        AlertStatus.logCall();
        AlertStatus alertstatus1 = status;
        String s2 = (new StringBuilder("shedulesync")).append(status.syncActive).toString();
        AlertStatus.logCall();
        // Only boxes flagged active are touched. The tap listeners set one flag and clear the
        // other, so usually at most one branch runs.
        if(status.directPushActive)
        {
            status.directPushBox.setChecked(false);
            status.directPushActive = false;
        }
        if(status.syncActive)
        {
            status.syncBox.setChecked(false);
            status.syncActive = false;
        }
    }

    final AlertStatus status;
}
