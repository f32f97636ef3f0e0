/*
 * The cancel button for the out of office screen. It unregisters the screen receiver, ignores any
 * failure in doing so, and finishes with RESULT_CANCELED.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class OutOfOfficeCancelListener implements View.OnClickListener {
    final OutOfOffice host;
    
    OutOfOfficeCancelListener(OutOfOffice host) {
        this.host=host;
    }
    
    public final void onClick(View v) {
        try {
            host.unregisterReceiver(host.screenReceiver);
        } catch(Exception e) {}
        
        host.setResult(Activity.RESULT_CANCELED);
        host.finish();
    }
}
