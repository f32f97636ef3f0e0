package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

import com.galmeren.gapp.ui.activity.R;

/**
 * Same guard as the save handler, but opens the scheduled sync settings. With no radio checked,
 * the prompt is shown and nothing is applied.
 */
final class AutoSyncApplyListener implements View.OnClickListener {
    final AutoSyncSettings settings;

	private final RadioButton radioOne,radioTwo,radioThree;

    AutoSyncApplyListener(AutoSyncSettings settings, RadioButton radioOne,RadioButton radioTwo,RadioButton radioThree) {
		this.settings = settings;
		this.radioOne = radioOne;
		this.radioTwo = radioTwo;
		this.radioThree = radioThree;
	}

	@Override
    public void onClick(View v) {
        if (radioOne.isChecked() || radioTwo.isChecked() || radioThree.isChecked()) {
        	AutoSyncSettings.openScheduledSyncSettings(settings);
        } else {
        	settings.showChooseDayDialog(settings.getString(R.string.select_scheduletype));
        }
    }
}
