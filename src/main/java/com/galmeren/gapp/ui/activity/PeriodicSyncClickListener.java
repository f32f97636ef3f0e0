/*
 * Tap handler for syncBox, matching the direct-push one. After recomputing overlap, checking the
 * box marks sync active and direct push inactive. Each path opens a confirmation dialog tagged
 * with index 2, the back-key index for syncBox.
 */
package com.galmeren.gapp.ui.activity;

import android.view.View;
import com.galmeren.gapp.R;

final class PeriodicSyncClickListener implements android.view.View.OnClickListener {
    PeriodicSyncClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(View view) {
        status.overlapping = status.hasOverlap();
        AlertStatus alertstatus = status;
        String s = (new StringBuilder("overlap sh...")).append(status.overlapping).toString();
        AlertStatus.logCall();
        if(status.syncBox.isChecked())
        {
            status.syncActive = true;
            status.directPushActive = false;
            // The overlap warning shows only when an overlap exists and syncMode is 1; otherwise
            // the ON prompt appears.
            if(status.overlapping && status.syncMode == 1)
                status.showOverlapAlert(status.getResources().getString(R.string.alert_overlapping), 2);
            else
                status.showSyncAlert(status.getString(R.string.periodicsync_alert_message_ON), 2);
        } else
        {
            // Unchecking keeps the active flags unchanged and shows the OFF prompt.
            status.showSyncAlert(status.getString(R.string.periodicsync_alert_message_OFF), 2);
        }
    }

    final AlertStatus status;
}
