/*
 * Dialog key listener that returns true for every key, so each key event is reported as handled
 * and the dialog's default key handling, such as Back closing it, does not run.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener {

   private final MenuGrid menuGrid;

   ConsumeKeyListener(final MenuGrid menuGrid) {
      this.menuGrid = menuGrid;
   } // end ConsumeKeyListener()

   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return true;
   } // end onKey()
} // end ConsumeKeyListener class
