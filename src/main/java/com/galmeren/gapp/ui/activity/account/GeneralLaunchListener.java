package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Launch listener for General settings.
 */
final class GeneralLaunchListener implements View.OnClickListener
{
	final Settings settings;

    /** The General button. */
    private final Button button;

    /**
     * Create an instance of this listener,
     * attached to the specified parent.
     * @param parent the parent application.
     */
    GeneralLaunchListener(final Settings parent, final Button btn)
    {
        super();

        settings = parent;
        button = btn;
    }

    /**
     * Handles a click event for the General button.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
        // Start an activity to set the 'general' settings.
        final Intent account = new Intent(settings.context, General.class);
        // Request code 7 is how the result of the general settings screen is told apart in the
        // caller.
        settings.startActivityForResult(account, 7);
        button.requestFocusFromTouch();
    }
}
