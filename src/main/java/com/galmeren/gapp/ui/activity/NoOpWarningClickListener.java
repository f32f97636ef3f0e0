/*
 * Handler for the "No" button of the sync-not-done warning built by SyncMessageHandler; it does
 * nothing, so the alert's own dismissal simply closes the warning without retrying.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

final class NoOpWarningClickListener implements DialogInterface.OnClickListener {

   private final SyncMessageHandler syncMessageHandler;

   NoOpWarningClickListener
      (final SyncMessageHandler syncMessageHandler) {
      this.syncMessageHandler = syncMessageHandler;
   } // end NoOpWarningClickListener()

   public void onClick(DialogInterface dialog, int which) {
      // No operation
   } // end onClick()
} // end NoOpWarningClickListener class
