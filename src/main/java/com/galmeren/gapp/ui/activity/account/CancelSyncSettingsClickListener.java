package com.galmeren.gapp.ui.activity.account;

import android.view.View;

/** Closes the schedule picker after reporting a cancelled result to the caller. */
final class CancelSyncSettingsClickListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;

    CancelSyncSettingsClickListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // The result code 0 is what the caller receives when the picker is closed this way.
        settings.setResult(0);
        settings.finish();
    }
}
