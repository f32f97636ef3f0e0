package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

/**
 * Progress handler that relays messages to the progress view.
 */
final class ProgressRelayHandler extends Handler
{
    /** The enclosing instance. */
    final Settings settings;

    /**
     * Creates the handler.
     * @param parent the enclosing instance.
     */
    ProgressRelayHandler(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Relays messages to the progress view unless the synchronization
     * was cancelled.
     * @param message the message.
     */
    @Override
    public void handleMessage(final Message message)
    {
        // After a cancel, messages are dropped rather than queued.
        if (!EASSync.syncCancelled) {
            // Relay it to the progress view
            ProgressView.progressHandler.sendEmptyMessage(message.what);
        }
    }
}
