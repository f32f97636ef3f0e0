/*
 * Cancel button for the full sync screen: it drops the screen receiver and closes with result code
 * 0 (RESULT_CANCELED).
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FullSyncCancelListener implements View.OnClickListener {
    final FullSync sync;

    FullSyncCancelListener(FullSync fullsync) {
        this.sync = fullsync;
    }

    @Override
    public final void onClick(View view) {
        // unregisterReceiver throws if the receiver is not registered; the exception is ignored so
        // the screen still closes.
        try {
            sync.unregisterReceiver(sync.screenReceiver);
        } catch (Exception exception) {
        }
        sync.setResult(0);
        sync.finish();
    }
}
