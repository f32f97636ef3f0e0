package com.galmeren.gapp.ui.activity.account;

import android.view.View;

import com.galmeren.gapp.ui.activity.R;

/** Shows an error when the sync tab is active and the frequency is invalid, otherwise saves. */
final class SaveSyncSettingsClickListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;

    SaveSyncSettingsClickListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        // The frequency range is only checked on the sync tab; on any other tab the schedule is
        // saved without this check.
        if (AutoSyncSettings.currentTabTag.equalsIgnoreCase("tab_SYNC")
                && !settings.isValidRange()) {
            settings.showErrorDialog(settings.getResources()
                    .getString(R.string.alert_NotValid_Frequency));
        } else {
            settings.confirmToggle();
        }
    }
}
