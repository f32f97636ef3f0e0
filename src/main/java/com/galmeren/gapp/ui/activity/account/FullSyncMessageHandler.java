/*
 * Routes messages from the full sync work to the screen. Code 0 reports a failure and code 145
 * completes the sync. Any other code is passed on as a progress step.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class FullSyncMessageHandler extends Handler {
    final FullSync sync;

    FullSyncMessageHandler(FullSync fullsync) {
        super();
        this.sync = fullsync;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The error text comes from the "errMsg" entry of the message data. The activity
                // started with request code 9 is closed, the wake lock is released, and
                // PingService is started again with START_SYNC.
                sync.syncFailed = true;
                Bundle bundle = message.getData();
                sync.lastError = bundle.getString("errMsg");
                sync.finishActivity(9);
                sync.releaseWakeLock();
                Intent intent = new Intent(sync.context, PingService.class);
                intent.setAction("START_SYNC");
                sync.context.startService(intent);
                return;
            case 145:
                FullSync.onSyncComplete(sync);
                break;
            default:
                // Only message.what is forwarded, and nothing is forwarded once the sync is
                // cancelled.
                if(!EASSync.syncCancelled)
                    ProgressView.progressHandler.sendEmptyMessage(message.what);
                break;
        }
    }
}
