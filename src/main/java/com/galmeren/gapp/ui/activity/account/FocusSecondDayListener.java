/*
 * Click handler that moves touch-mode focus to the tueCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusSecondDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusSecondDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.tueCheckBox.requestFocusFromTouch();
		 
	}

}
