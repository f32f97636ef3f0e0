/*
 * Click handler that moves touch-mode focus to the thuCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusFourthDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusFourthDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.thuCheckBox.requestFocusFromTouch();
		 
	}

}
