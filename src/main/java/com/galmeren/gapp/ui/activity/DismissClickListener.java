/*
 * Closes the dialog whichever button was pressed; the grid it holds plays no part in the click.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final MenuGrid grid;

    DismissClickListener(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

}
