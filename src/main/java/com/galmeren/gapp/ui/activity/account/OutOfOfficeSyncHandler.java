/*
 * Handles the results of an out of office settings update. Most error texts are shown in an alert.
 * The two texts about provisioning or sync not being enabled instead lead to another call to
 * OutOfOffice.applySettings. A success sets host.dirty, which allows the exit listener to close
 * the screen.
 */
package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.gapp.ui.activity.EASSync;

final class OutOfOfficeSyncHandler extends Handler {
    final OutOfOffice host;
    
    OutOfOfficeSyncHandler(OutOfOffice host) {
        this.host=host;
    }
    
    /*
     * Handles the sync result: 0 carries an error message, 1 reports that the
     * out of office settings were updated.
     */
    public final void handleMessage(Message response) {
        switch (response.what) {
            case 0: {
                // Any error text other than these two is shown with the title "ERROR", and nothing
                // further happens.
                if(!response.getData().getString("errMsg").equals("Device Provisioning required") && !response.getData().getString("errMsg").equals("Synchronization not enabled")) {
                    host.showAlert(response.getData().getString("errMsg"), "ERROR");
                    break;
                }
                
                // host.syncPending is set only when no device wipe is pending.
                if(!PolicyManager.deviceWipePending) { 
                    host.syncPending = true;
                }
                
                if(response.getData().getString("errMsg").equals("Device Provisioning required")) {
                    // The policy key is blanked only for the provisioning error, not when sync is
                    // not enabled.
                    host.account.setPolicyKey("");
                }
                
                // applySettings is called directly on this handler's thread here, not on a
                // separate OutOfOfficeSyncThread.
                OutOfOffice.applySettings(host);
                break;
            }
            case 1: {
                if (!EASSync.syncCancelled) {
                    // dirty is set only when the sync was not cancelled. After a cancel, no alert
                    // is shown and the exit listener keeps the screen open.
                    host.dirty = true;
                    host.showAlert("Updated out of office settings successfully", "Out Of Office");
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
