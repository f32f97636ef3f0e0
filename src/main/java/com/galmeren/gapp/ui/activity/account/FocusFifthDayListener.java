/*
 * Click handler that moves touch-mode focus to the friCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusFifthDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusFifthDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.friCheckBox.requestFocusFromTouch();
		 
	}

}
