package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.Button;

/**
 * Click listener that clears the cached settings and shows the sync details.
 */
final class RefreshAccountListener implements View.OnClickListener
{
	final Settings settings;

    private final Button button;

    /**
     * Create an instance of this listener, attached to the specified parent.
     * @param parent the parent application.
     */
    RefreshAccountListener(final Settings parent, final Button btn)
    {
        super();

        settings = parent;
        button = btn;
    }

    /**
     * Handles a click event.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
    	button.requestFocusFromTouch();
    	// The cache is cleared before the details are shown, so they are not drawn from stale
    	// data.
    	Settings.clearCache();
    	settings.showSyncDetails();
    }
}
