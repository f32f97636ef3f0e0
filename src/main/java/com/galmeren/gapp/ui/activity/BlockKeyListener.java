package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every key, so Back cannot close the dialog.
 */
final class BlockKeyListener implements DialogInterface.OnKeyListener {

   private final MenuGrid menuGrid;

   BlockKeyListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end BlockKeyListener()

   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return true; // consume every key
   } // end onKey()
} // end BlockKeyListener class
