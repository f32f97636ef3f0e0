/*
 * Dialog button handler that closes the settings activity when the dialog is acknowledged, but
 * only while the policy manager's static flag reports a device wipe pending; otherwise the
 * activity stays open.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

/**
 * ExitIfRequested - finish the activity if a device wipe is pending.
 */
final class ExitIfRequestedListener implements DialogInterface.OnClickListener
{
    final Settings _parent;

    ExitIfRequestedListener(final Settings parent)
    {
        _parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        if (PolicyManager.deviceWipePending) {
            _parent.finish();
        }
    }
}
