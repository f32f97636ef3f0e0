/*
 * A dialog button listener that closes the out of office screen only when a device wipe is pending
 * or host.dirty is set. Any other click leaves the screen open.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class OutOfOfficeExitListener implements DialogInterface.OnClickListener {
    final OutOfOffice host;
    
    OutOfOfficeExitListener(OutOfOffice host) {
        this.host=host;
    }
    
    public final void onClick(DialogInterface dialog, int whichButton) {
        // host.dirty is set by the sync handler once a settings update reports success.
        if(PolicyManager.deviceWipePending || host.dirty) {
            try {
                host.unregisterReceiver(host.screenReceiver);
                
            } catch(Exception e) {}
            
            host.finish();
        }
    }
}
