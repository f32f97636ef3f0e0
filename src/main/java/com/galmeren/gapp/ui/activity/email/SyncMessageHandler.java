/*
 * Main-thread handler that turns sync progress and results into UI changes on the EmailExpList
 * screen. Codes 6, 7, 11, 12 and 14 rewrite the main_text status view. Code 0 refreshes the
 * adapter and restores the list position, and codes 1 and 100 report success with a toast or
 * failure with an error dialog. Provisioning-required and sync-not-enabled failures instead flag
 * reprovisioning and refresh the account. A SyncKeyDao is opened for each message and closed in
 * finally, and any exception is printed and dropped.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.sync.SyncResponseParser;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

final class SyncMessageHandler extends Handler {
    final EmailExpList list;

    SyncMessageHandler(EmailExpList list) {
        super();
        this.list = list;
    }

    public final void handleMessage(Message msg) {
        SyncKeyDao dao = new SyncKeyDao(this.list.mContext);
        try {
            try {
                switch (msg.what) {
                    case 0: {
                        try {
                            // Push is switched on only when the first group is the selected one.
                            if (EmailExpList.selectedGroup == 0) {
                                PingHandler.pushEnabled = true;
                            }
                            if (EmailExpList.adapter != null) {
                                EmailExpList.adapter.notifyDataSetChanged();
                            }
                            // Flat position of the selected group's header, used only when no
                            // earlier selection is stored.
                            int flatListPosition = EmailExpList.listView.getFlatListPosition(
                                    ExpandableListView.getPackedPositionForGroup(EmailExpList.selectedGroup));
                            // A saved selection other than -1 wins: it is restored, focused and
                            // then cleared, so it applies once.
                            if (this.list.lastSelection != -1L) {
                                EmailExpList.listView.setSelection((int) this.list.lastSelection);
                                EmailExpList.listView.requestFocus();
                                EmailExpList.clearLastSelection(this.list);
                                // Leaving here skips the scroll to the group header.
                                break;
                            }
                            EmailExpList.listView.setSelectionFromTop(flatListPosition, 0);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 1: {
                        if (this.list.syncFailed) {
                            // The two named errors get no dialog: they lead to reprovisioning and
                            // an account refresh instead.
                            if (!this.list.syncError.equals("Device Provisioning required") && !this.list.syncError
                                    .equals("Synchronization not enabled")) {
                                this.list.showErrorDialog(R.string.error_label, this.list.syncError);
                            } else {
                                // While a device wipe is pending, reprovision stays unset.
                                if (!PolicyManager.deviceWipePending) {
                                    this.list.reprovision = true;
                                }
                                if (this.list.syncError.equals("Device Provisioning required")) {
                                    // Provisioning-required clears the stored policy key before
                                    // the account is refreshed.
                                    EmailExpList.account.setPolicyKey("");
                                }
                                this.list.refreshAccount();
                            }
                        } else {
                            // On success the folder is reloaded before the toast appears.
                            this.list.reloadFolder();
                            Toast toast = Toast.makeText(this.list.getBaseContext(), "Email Synchronization completed successfully", 1);
                            // Gravity 1 centres the toast horizontally; duration 1 is the long
                            // duration.
                            toast.setGravity(1, 0, 0);
                            toast.show();
                        }
                        break;
                    }
                    case 6: {
                        TextView mainText = (TextView) this.list.findViewById(R.id.main_text);
                        if (mainText != null) {
                            // Appends the parser's running count, e.g. the syncing label followed
                            // by 25.
                            mainText.setText(this.list.getString(R.string.syncing_emails) + SyncResponseParser.processedCount);
                        }
                        break;
                    }
                    case 7: {
                        TextView mainText = (TextView) this.list.findViewById(R.id.main_text);
                        if (mainText != null) {
                            mainText.setText(R.string.retrieving_emails);
                        }
                        break;
                    }
                    case 11: {
                        TextView mainText = (TextView) this.list.findViewById(R.id.main_text);
                        if (mainText != null) {
                            mainText.setText(R.string.retrieving_email_info);
                        }
                        break;
                    }
                    case 12: {
                        TextView mainText = (TextView) this.list.findViewById(R.id.main_text);
                        if (mainText != null) {
                            mainText.setText(R.string.retrieving_emails);
                        }
                        break;
                    }
                    case 14: {
                        TextView mainText = (TextView) this.list.findViewById(R.id.main_text);
                        if (mainText != null) {
                            mainText.setText(R.string.requesting_folder_updates);
                        }
                        break;
                    }
                    case 100: {
                        // The failure flag is cleared first, so each failure is reported only
                        // once.
                        if (this.list.syncFailed) {
                            this.list.syncFailed = false;
                            if (!this.list.syncError.equals("Device Provisioning required") && !this.list.syncError
                                    .equals("Synchronization not enabled")) {
                                PingHandler.pingDone = true;
                                EASSync.syncInProgress = false;
                                this.list.pendingUpdate = true;
                                try {
                                    // Every error except the datawipe text is saved as an ERROR
                                    // value on the Inbox sync key; a message without errMsg throws
                                    // here, and the save is skipped silently.
                                    if (!msg.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
                                        String[] keys = new String[1];
                                        keys[0] = "ERROR";
                                        String[] values = new String[1];
                                        values[0] = msg.getData().getString("errMsg");
                                        Context context = this.list.mContext;
                                        dao.updateSyncKey("Inbox", keys, values);
                                    }
                                } catch (Exception ignored) {
                                }
                                this.list.showErrorDialog(R.string.error_label, this.list.syncError);
                            } else {
                                if (!PolicyManager.deviceWipePending) {
                                    this.list.reprovision = true;
                                }
                                if (this.list.syncError.equals("Device Provisioning required")) {
                                    EmailExpList.account.setPolicyKey("");
                                }
                                this.list.refreshAccount();
                            }
                        } else if (PolicyManager.deviceWipePending) {
                            AlertDialog dialog = new AlertDialog.Builder(this.list.mContext).setTitle(R.string.error_label).setMessage(this.list.syncError).setPositiveButton(android.R.string.ok, new SyncErrorListener(this)).create();
                            dialog.show();
                        } else {
                            Toast toast = Toast.makeText(this.list.getBaseContext(), "Email Synchronization completed successfully", 1);
                            toast.setGravity(1, 0, 0);
                            toast.show();
                        }
                        break;
                    }
                    // Same steps as code 106 in ServiceSyncHandler: clear the flags, restart
                    // PingService with START_SYNC, then post 1 so the success path reloads the
                    // folder.
                    case 106: {
                        this.list.releaseWakeLock();
                        this.list.syncFailed = false;
                        EmailExpList.pendingRefresh = false;
                        PingHandler.pingDone = true;
                        EASSync.syncInProgress = false;
                        Intent syncIntent = new Intent(this.list.mContext, PingService.class);
                        syncIntent.setAction("START_SYNC");
                        this.list.mContext.startService(syncIntent);
                        this.list.messageHandler.sendEmptyMessage(1);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }

            return;
        }
        finally {
            dao.close();
        }
    }
}
