/*
 * Keeps the grid in a field, but its click callback ignores the dialog, the button index and the
 * grid alike.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {

    final MenuGrid grid;

    EmptyClickListener(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
