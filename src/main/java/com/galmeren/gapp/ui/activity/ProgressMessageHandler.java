package com.galmeren.gapp.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ProgressMessageHandler extends Handler {
    ProgressMessageHandler(EASSync eassync) {
        super();
        sync = eassync;
    }

    /**
     * While EASSync.syncCancelled, messages are dropped, not held; otherwise only what is forwarded.
     */
    public final void handleMessage(Message message) {
        if(!EASSync.syncCancelled)
            ProgressView.progressHandler.sendEmptyMessage(message.what);
    }

    final EASSync sync;
}
