package com.galmeren.gapp.ui.activity.account;

import android.view.View;

/**
 * Implements the Set button action on the security display.
 */
final class SecurityRefreshListener implements View.OnClickListener
{
    /**
     * Creates a new instance of this listener.
     */
    SecurityRefreshListener(final Security activity)
    {
        super();

        this.security = activity;
    }

    /**
     * Handles a click event. Saves the PIN settings of the security display.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
        // The save is a static call that takes the activity as its argument.
        Security.saveSecuritySettings(security);
    }

    /** The owner of this listener. */
    final Security security;
}
