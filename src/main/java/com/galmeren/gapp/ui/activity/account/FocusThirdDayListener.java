/*
 * Click handler that moves touch-mode focus to the wedCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusThirdDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusThirdDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.wedCheckBox.requestFocusFromTouch();
		 
	}

}
