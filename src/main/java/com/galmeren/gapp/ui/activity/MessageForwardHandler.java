package com.galmeren.gapp.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards received messages to ProgressView unless the sync was stopped.
 */
final class MessageForwardHandler extends Handler {
    final MenuGrid grid;

    MessageForwardHandler(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the message code is passed on; arguments and payload are dropped, and nothing goes
        // out once the sync has been stopped.
        if (!EASSync.syncCancelled) ProgressView.progressHandler.sendEmptyMessage(msg.what);
    }
}
