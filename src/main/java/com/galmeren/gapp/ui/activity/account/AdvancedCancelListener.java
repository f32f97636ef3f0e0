package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class AdvancedCancelListener implements View.OnClickListener {
    final Advanced advanced;

    AdvancedCancelListener(Advanced advanced) {
		this.advanced = advanced;
	}

	// On-click handler; clicks on the cancel button cancel the activity.
    public final void onClick(View v) {
        // The receiver may already be unregistered. The resulting exception is swallowed so the
        // cancel still goes ahead.
        try {
        	advanced.unregisterReceiver(advanced.screenReceiver);
        } catch (Exception e) {
            // On the off-chance that it's not registered, don't complain
        }
        // This static flag is reset so that a later check does not treat the cancelled settings as
        // saved.
        Advanced.settingsSaved = false;
        advanced.setResult(Activity.RESULT_CANCELED, null);
        advanced.finish();
    }
}
