package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

/**
 * Button handler that does nothing; the dialog closes through its default button behaviour.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
   private final MenuGrid menuGrid;

   NoOpClickListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end NoOpClickListener()

    public void onClick(DialogInterface dialog, int which) {
       // No operation
    } // end onClick()
} // end NoOpClickListener class
