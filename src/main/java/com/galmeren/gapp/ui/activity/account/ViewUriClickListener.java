/*
 * On a dialog click, opens the stored URI with an ACTION_VIEW intent, dismisses the dialog, and
 * sets EASSync.resultCode to 1. It then unlocks sync schedules and finishes the settings screen.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;

final class ViewUriClickListener implements DialogInterface.OnClickListener
{
    final SettingsExpList settings;
	private final Uri uri;
    ViewUriClickListener(SettingsExpList Settings, Uri uri)
    {
        settings= Settings;
		this.uri = uri;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	// The viewer starts before finish, so the URI opens on top of whatever screen is left
    	// after this one closes.
    	Intent i2 = new Intent(Intent.ACTION_VIEW, this.uri);
    	settings.startActivity(i2);
    	dialoginterface.dismiss();
    	EASSync.resultCode = 1;
    	SyncSchedules.isLocked = false;
        settings.finish();
        SyncSchedules.isLocked = false;
    }
}
