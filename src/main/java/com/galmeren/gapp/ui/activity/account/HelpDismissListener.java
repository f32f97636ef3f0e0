/*
 * A dialog button listener tied to a Help screen. Its onClick has an empty body, so pressing the
 * button runs no code of its own.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

final class HelpDismissListener implements DialogInterface.OnClickListener {
    final Help host;
    
    HelpDismissListener(Help host) {
        this.host=host;
    }
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
