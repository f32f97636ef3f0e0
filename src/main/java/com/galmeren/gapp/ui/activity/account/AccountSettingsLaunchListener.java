package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Launch listener for account settings.
 */
final class AccountSettingsLaunchListener implements View.OnClickListener
{
	final Settings settings;

    /** The Account settings button. */
    private final Button button;

    /**
     * Create an instance of this listener, attached to the specified parent.
     * @param parent the parent application.
     */
    AccountSettingsLaunchListener(final Settings parent, final Button btn)
    {
        super();

        settings = parent;
        button = btn;
    }

    /**
     * Handles a click event for the Account button.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
        // Start an activity to set the 'account' settings.
        final Intent account = new Intent(settings.context, AccountSettings.class);
        final Bundle extras = new Bundle();
        /** Extra data key for the requested function. */
        final String      ACTION_NAME = "ACTION";
        // The ACTION extra set to 5 tells AccountSettings which function was requested.
        extras.putInt(ACTION_NAME, 5);
        account.putExtras(extras);
        // Request code 0 is how the result of the account settings screen is told apart in the
        // caller.
        settings.startActivityForResult(account, 0);
        button.requestFocusFromTouch();
    }
}
