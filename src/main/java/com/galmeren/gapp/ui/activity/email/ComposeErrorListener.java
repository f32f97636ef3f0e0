/*
 * Click handler for a compose error dialog that finishes the activity held in
 * ComposeEmail.appContext, except after the out-of-memory notice, where the user stays on the
 * screen to remove attachments.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.content.DialogInterface;

final class ComposeErrorListener implements DialogInterface.OnClickListener {
    final ComposeEmail composer;
    private final String message;

    ComposeErrorListener(ComposeEmail composer, String message) {
        super();
        this.composer = composer;
        this.message = message;
    }

    public final void onClick(DialogInterface dialog, int which) {
      if(!this.message.equals("Device is running Out of Memory, remove some of the attachments and try again")) {
         // The cast requires appContext to be an Activity.
         Activity activity = (Activity)ComposeEmail.appContext;
         activity.finish();
      }

    }
}
