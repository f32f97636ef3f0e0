package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

/**
 * used to dismiss the sync error dialog and unset the error flag
 *
 */
final class ProcessErrorDismissListener implements DialogInterface.OnClickListener {

    final MenuGrid grid;

    ProcessErrorDismissListener(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Clearing the extra on the grid's intent stops the error dialog from showing again for
        // the same intent.
        grid.getIntent().putExtra("PROCESS_ERROR", false);
        dialog.dismiss();
    }

}
