/*
 * Handles a tap on directPushBox. It recomputes the overlap flag, then asks for confirmation
 * through an AlertStatus dialog. Turning direct push on marks it active and marks periodic sync
 * inactive.
 */
package com.galmeren.gapp.ui.activity;

import android.view.View;
import com.galmeren.gapp.R;

final class DirectPushClickListener implements android.view.View.OnClickListener {
    DirectPushClickListener(AlertStatus alertstatus) {
        super();
        status = alertstatus;
    }

    public final void onClick(View view) {
        // Recomputed on every tap, so the check uses the current settings.
        status.overlapping = status.hasOverlap();
        AlertStatus alertstatus = status;
        String s = (new StringBuilder("overlap dp...")).append(status.overlapping).toString();
        AlertStatus.logCall();
        if(status.directPushBox.isChecked())
        {
            status.directPushActive = true;
            status.syncActive = false;
            // The overlap warning replaces the ON prompt only when an overlap exists and
            // directPushMode is 1. The 1 passed along is the same index the back-key listeners use
            // for directPushBox.
            if(status.overlapping && status.directPushMode == 1)
                status.showOverlapAlert(status.getResources().getString(R.string.alert_overlapping), 1);
            else
                status.showDirectPushAlert(status.getString(R.string.directpush_alert_message_ON), 1);
        } else
        {
            // Unchecking leaves both active flags as they were and only shows the OFF prompt.
            status.showDirectPushAlert(status.getString(R.string.directpush_alert_message_OFF), 1);
        }
    }

    final AlertStatus status;
}
