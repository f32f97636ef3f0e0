package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.DialogInterface;

final class AccountSettingsDoneListener implements DialogInterface.OnClickListener
{
    /** The enclosing instance. */
    final AccountSettings settings;
    
    AccountSettingsDoneListener(final AccountSettings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Sets the result to OK and finishes the activity. 
     * @param dialog The dialog which is calling this listener.
     * @param item The button that was pressed.
     */
    public void onClick(final DialogInterface dialog, final int item)
    {
        // The result is set to OK before finish() so the caller receives it.
        settings.setResult(Activity.RESULT_OK);
        settings.finish();
    }
}
