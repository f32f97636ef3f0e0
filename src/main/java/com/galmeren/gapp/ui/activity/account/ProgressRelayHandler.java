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
     * Relays messages to the progress view if a synchronization
     * is not running.
     * @param message the message.
     */
    @Override
    public void handleMessage(final Message message)
    {
        // While a synchronization is running, messages are dropped rather than queued, so the
        // progress view only sees updates from outside a sync.
        if (!EASSync.running) {
            // Relay it to the progress view
            ProgressView.progressHandler.sendEmptyMessage(message.what);
        }
    }
}
