/*
 * Dialog listener that clears SyncSchedules.isLocked and then finishes the EASSync activity, so
 * the lock is released before the activity closes.
 */
package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.prefs.SyncSchedules;

final class ExitClickListener2 implements DialogInterface.OnClickListener {

    ExitClickListener2(EASSync eassync)
    {
        super();
        sync = eassync;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        SyncSchedules.isLocked = false;
        sync.finish();
    }

    final EASSync sync;
}
