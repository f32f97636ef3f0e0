/*
 * Click handler that moves touch-mode focus to the monCheckBox of the SyncChooseDays screen it
 * holds.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FocusFirstDayListener implements View.OnClickListener {
	final SyncChooseDays days;
	FocusFirstDayListener(SyncChooseDays d) {
		super();
		days = d;
	}
	
	@Override
	public void onClick(View v) {
		
		days.monCheckBox.requestFocusFromTouch();
		 
	}

}
