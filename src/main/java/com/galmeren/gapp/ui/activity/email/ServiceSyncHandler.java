/*
 * Handler for sync-service results on the EmailExpList screen. Each message first releases and
 * clears any held wake lock. Code 0 records a failure with its errMsg and posts 100 to the
 * activity's messageHandler, and code 106 clears the failure and refresh flags and posts 1. Both
 * codes restart PingService with START_SYNC. A SyncKeyDao is opened for each message and closed in
 * finally.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;

final class ServiceSyncHandler extends Handler {
    final EmailExpList list;

    ServiceSyncHandler(EmailExpList list) {
        super();
        this.list = list;
    }

    public final void handleMessage(Message msg) {
      SyncKeyDao dao = new SyncKeyDao(this.list.mContext);
      try {
         // The lock is nulled after release so a later message does not release it again; any
         // failure here is ignored.
         if(this.list.wakeLock != null) {
            this.list.wakeLock.release();
            this.list.wakeLock = null;
         }
      } catch (Exception ignored) {
      }

      String state = "In Sync handler " + msg.what + this.list.syncFailed;
      EmailExpList.logSyncState();

      try {
         switch(msg.what) {
         case 0:
            this.list.releaseWakeLock();
            PingHandler.pingDone = true;
            this.list.syncFailed = true;
            EASSync.syncInProgress = false;
            // The error text is stored on the activity before 100 is posted, so it is in place
            // when that message is handled.
            this.list.syncError = msg.getData().getString("errMsg");
            this.list.messageHandler.sendEmptyMessage(100);
            Intent se = new Intent(this.list.mContext, PingService.class);
            se.setAction("START_SYNC");
            this.list.mContext.startService(se);
            break;
         case 106:
            this.list.releaseWakeLock();
            this.list.syncFailed = false;
            EmailExpList.pendingRefresh = false;
            PingHandler.pingDone = true;
            EASSync.syncInProgress = false;
            Intent e = new Intent(this.list.mContext, PingService.class);
            e.setAction("START_SYNC");
            this.list.mContext.startService(e);
            this.list.messageHandler.sendEmptyMessage(1);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         return;
      } finally {
         dao.close();
      }
   }
}
