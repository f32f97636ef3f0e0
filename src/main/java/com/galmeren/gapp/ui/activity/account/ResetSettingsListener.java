package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.Button;

/**
 * Click listener that resets the settings.
 */
final class ResetSettingsListener implements View.OnClickListener
{
	final Settings settings;

    /** The clicked button. */
    private final Button button;

    /**
     * Create an instance of this listener, attached to the specified parent.
     * @param parent the parent application.
     */
    ResetSettingsListener(final Settings parent, final Button btn)
    {
        super();

        settings = parent;
        button = btn;
    }

    /**
     * Handles a click event for the Reset button.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
    	// The reset runs before focus is restored to the button.
    	settings.fetchOutOfOfficeSettings();	
    	button.requestFocusFromTouch();
    }
}
