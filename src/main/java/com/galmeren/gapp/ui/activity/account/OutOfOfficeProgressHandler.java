package com.galmeren.gapp.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;

final class OutOfOfficeProgressHandler extends Handler {
    final OutOfOffice host;
    
    OutOfOfficeProgressHandler(OutOfOffice host) {
        this.host=host;
    }
    
    /*
     * Forward the message to the progress view unless the sync was cancelled.
     */
    public final void handleMessage(Message msg) {
        // Only message.what is forwarded; any data bundle attached to the message is dropped.
        if (!EASSync.syncCancelled) ProgressView.progressHandler.sendEmptyMessage(msg.what);
    }
}
