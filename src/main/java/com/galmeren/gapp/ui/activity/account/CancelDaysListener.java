/*
 * Click handler that closes the SyncChooseDays screen with RESULT_CANCELED and no result data, so
 * no days are returned.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelDaysListener implements View.OnClickListener {
	final SyncChooseDays days;
	CancelDaysListener(SyncChooseDays d) {
		super();
		days = d;
	}
	@Override
	public void onClick(View v) {
		days.setResult(Activity.RESULT_CANCELED, null);
		days.finish();
	}

}
