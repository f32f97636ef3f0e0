/*
 * Dialog button handler that closes TaskView: with no pin pending it finishes with RESULT_OK. Once
 * TaskViewHandler has set pinPending after a sync error, it finishes, with no result, only when a
 * device wipe is pending; otherwise it does nothing.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

    final TaskView view;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if(!view.pinPending) {
        view.setResult(-1);
        view.finish();
        } else if(PolicyManager.deviceWipePending) {
        view.finish();
        }
    }

    ExitDialogListener(TaskView taskview) {
        super();
        view = taskview;
    }
}
