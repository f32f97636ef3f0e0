/*
 * The cancel button for the new-mail alerts screen. It unregisters the host's screen receiver and
 * finishes with RESULT_CANCELED without saving anything.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class NewMailCancelListener implements View.OnClickListener {
    final NewMailAlerts host;
    
    NewMailCancelListener(NewMailAlerts host) {
        this.host=host;
    }
    
    public final void onClick(View v) {
        try {
            // unregisterReceiver throws if the receiver is not registered. Swallowing that lets
            // cancel finish in either case.
            host.unregisterReceiver(host.screenReceiver);
        } catch (Exception e) {
        }
        
        host.setResult(Activity.RESULT_CANCELED, null);
        host.finish();
    }
}
