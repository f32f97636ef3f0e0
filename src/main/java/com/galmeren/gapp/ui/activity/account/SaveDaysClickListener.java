package com.galmeren.gapp.ui.activity.account;

import android.view.View;

import com.galmeren.gapp.ui.activity.R;

final class SaveDaysClickListener implements View.OnClickListener {
	final SyncChooseDays days;
	SaveDaysClickListener(SyncChooseDays d) {
		super();
		days = d;
	}
	@Override
	public void onClick(View v) {
		// At least one weekday must be checked before the time settings open with the days.
		// Otherwise a message appears and the screen stays open.
		if (days.monCheckBox.isChecked() || days.tueCheckBox.isChecked() || days.wedCheckBox.isChecked() || days.thuCheckBox.isChecked() 
				|| days.friCheckBox.isChecked() || days.satCheckBox.isChecked() || days.sunCheckBox.isChecked()) {
			days.launchTimeSettings();
		} else {
			days.showMessage(days.getString(R.string.select_day));
		}
	
	}

}
