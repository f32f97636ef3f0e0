/*
 * Click handler that closes the SyncDuration screen with RESULT_CANCELED and no data, leaving its
 * start and end fields as they were.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class SyncDurationCancelListener implements View.OnClickListener {
	final SyncDuration duration;
	SyncDurationCancelListener(SyncDuration d) {
		super();
		duration = d;
	}
	
	@Override
	public void onClick(View v) {		
		duration.setResult(Activity.RESULT_CANCELED, null);
		duration.finish();
	}

}
