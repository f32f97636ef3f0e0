/*
 * The cancel button for the out of office date picker. It unregisters the screen receiver, ignores
 * any failure in doing so, and returns RESULT_CANCELED so the range edit is dropped.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class OutOfOfficeDatePickerCancelListener implements View.OnClickListener {
    final OutOfOfficeDatePicker host;
    
    OutOfOfficeDatePickerCancelListener(OutOfOfficeDatePicker host) {
        this.host=host;
    }
    
    public final void onClick(View v) {
        try {
            host.unregisterReceiver(host.screenReceiver);
        } catch(Exception e) {}
        
        // No Intent is attached, so the caller gets none of the start or end extras.
        host.setResult(Activity.RESULT_CANCELED);
        host.finish();
    }
}
