/*
 * Click handler that moves touch-mode focus to the satCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusSixthDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusSixthDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.satCheckBox.requestFocusFromTouch();
		 
	}

}
