/*
 * Dialog button handler that just dismisses the dialog that was clicked.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class DismissDialogListener implements
        DialogInterface.OnClickListener {

    final EmailExpList list;

    DismissDialogListener(EmailExpList emailExpList) {
        this.list = emailExpList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @SuppressWarnings("unused")
	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The null check lets the listener be called without a dialog and still return quietly.
        if (dialog != null)
            dialog.dismiss();
    }
}
