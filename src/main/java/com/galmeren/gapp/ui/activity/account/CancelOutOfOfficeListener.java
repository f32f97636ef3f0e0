/*
 * Closes OutOfOfficeSettings with RESULT_CANCELED after dropping its screen receiver, so no
 * entered message is returned.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

/**
 * Click listener for cancelling OutOfOffice settings.
 */
final class CancelOutOfOfficeListener implements View.OnClickListener {

    final OutOfOfficeSettings activity;

    CancelOutOfOfficeListener(OutOfOfficeSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // unregisterReceiver throws when the receiver is not registered; the exception is ignored
        // so the activity still finishes.
        try {
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception ex) {
            // Do Nothing
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
