/*
 * Dialog button handler with an empty onClick, so pressing the button changes no schedule state.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final Customschedule schedule;

    EmptyDialogClickListener(Customschedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
