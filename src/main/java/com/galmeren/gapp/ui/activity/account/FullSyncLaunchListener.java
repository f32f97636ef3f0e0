package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Launch listener for full-synchronization settings.
 */
final class FullSyncLaunchListener implements View.OnClickListener
{
	final Settings settings;

    /** The Full Sync button. */
    private final Button button;

    /**
     * Create an instance of this listener,
     * attached to the specified parent.
     * @param parent the parent application.
     */
    FullSyncLaunchListener(final Settings parent, final Button btn)
    {
        super();

        settings = parent;
        button = btn;
    }

    /**
     * Handles a click event for the Full Sync button.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
        // Start an activity to set the 'full sync' settings.
        final Intent account = new Intent(settings.context, FullSync.class);
        // Request code 13 is how the result of the full-sync screen is told apart in the caller.
        settings.startActivityForResult(account, 13);
        // Focus goes back to the button after the launch so it stays selected when the user
        // returns.
        button.requestFocusFromTouch();
    }
}
