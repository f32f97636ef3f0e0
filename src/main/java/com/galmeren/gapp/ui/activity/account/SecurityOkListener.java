package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

/**
 * Implements the OK button action on the security display.
 */
final class SecurityOkListener implements View.OnClickListener
{
    /**
     * Creates a new instance of this listener.
     */
    SecurityOkListener(final Security activity)
    {
        super();

        this.security = activity;
    }

    /**
     * Handles a click event. Closes the display with an OK result.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
        // An OK result with no data tells the caller the display closed normally.
        security.setResult(Activity.RESULT_OK, null);
        // finish() comes after setResult so the result is set before the activity closes.
        security.finish();
    }

    /** The owner of this listener. */
    final Security security;
}
