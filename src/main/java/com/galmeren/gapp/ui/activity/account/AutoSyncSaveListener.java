/*
 * Save button guard for the auto-sync screen. If any of the three radios is checked, it opens the
 * direct push settings through AutoSyncSettings. Otherwise it shows the choose-schedule prompt and
 * applies nothing.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

import com.galmeren.gapp.ui.activity.R;

final class AutoSyncSaveListener implements View.OnClickListener {
    final AutoSyncSettings settings;

	private final RadioButton radioOne,radioTwo,radioThree;

    AutoSyncSaveListener(AutoSyncSettings settings, RadioButton radioOne,RadioButton radioTwo,RadioButton radioThree) {
		this.settings = settings;
		this.radioOne = radioOne;
		this.radioTwo = radioTwo;
		this.radioThree = radioThree;
	}

	@Override
    public void onClick(View v) {
        // The radios are read at click time, so the check follows what is on screen rather than
        // the stored selectedRadio value.
        if (radioOne.isChecked() || radioTwo.isChecked() || radioThree.isChecked()) {
            AutoSyncSettings.openDirectPushSettings(settings);
        } else {
        	settings.showChooseDayDialog(settings.getString(R.string.select_scheduletype));
        }
    }
}
