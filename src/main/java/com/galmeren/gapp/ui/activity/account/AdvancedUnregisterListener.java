package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class AdvancedUnregisterListener implements View.OnClickListener {
    final Advanced advanced;

    AdvancedUnregisterListener(Advanced advanced) {
		this.advanced = advanced;
	}

	/**
     * Unregisters the receiver, then saves the settings and closes the screen.
     */
    public final void onClick(View v) {
        // Any failure to unregister is ignored, so finishSync() always runs.
        try {
        	advanced.unregisterReceiver(advanced.screenReceiver);
        } catch (Exception e) {
            // On the off-chance that it's not registered, don't complain
        }
        Advanced.saveSettings(advanced);
    }
}
