package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;

/**
 * Settings-message handler
 */
final class SettingsMessageHandler extends Handler
{
    /** The enclosing instance */
    final Settings settings;

    /**
     * Creates the handler.
     * @param parent the enclosing instance
     */
    SettingsMessageHandler(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Message 0 reports an error: provisioning and disabled-sync errors
     * refresh the views, other errors are shown. Message 1 opens the
     * out-of-office settings.
     * @param message the message.
     */
    @Override
    public void handleMessage(final Message message)
    {
        switch (message.what) {
            case 0:
                // Assumes every message 0 has an "errMsg" string; without one, the equals call
                // throws a NullPointerException.
                if (!message.getData()
                        .getString("errMsg")
                        .equals("Device Provisioning required") &&
                    !message.getData()
                        .getString("errMsg")
                        .equals("Synchronization not enabled")) {

                    settings.showAlert(message.getData()
                                     .getString("errMsg"),"ERROR");
                } else {
                    // For these two errors the views are refreshed instead of showing an alert.
                    settings.needsRefresh = true;
                    if (message.getData()
                        .getString("errMsg")
                        .equals("Device Provisioning required")) {

                        // Clearing the policy here means the refreshed views show that
                        // provisioning is required again.
                        settings.account.setPolicyKey("");
                    }
                	settings.refreshFolders();
                }
                break;
            case 1:
                // The out-of-office screen is not opened once the sync was cancelled.
                if (!EASSync.syncCancelled) {
                    final Intent intent = new Intent(settings.context,OutOfOffice.class);
                    settings.startActivityForResult(intent,12);
                }
                break;
            }
    }
}
