/*
 * Click handler that moves touch-mode focus to the sunCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusSeventhDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusSeventhDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.sunCheckBox.requestFocusFromTouch();
		 
	}

}
