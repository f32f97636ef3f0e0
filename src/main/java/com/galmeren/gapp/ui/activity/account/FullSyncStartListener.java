/*
 * Start button for full sync. It asks for confirmation when at least one collection is selected;
 * otherwise it asks the user to pick one. Task selection only counts when zlAccount is false.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class FullSyncStartListener implements View.OnClickListener {
    final FullSync sync;

    FullSyncStartListener(FullSync fullsync) {
        this.sync = fullsync;
    }

    @Override
    public final void onClick(View view) {
        if (!sync.zlAccount) {
            // If tasks alone are selected, the confirmation still shows. The alert is reached only
            // when all four flags are false, so its inner check always holds there.
            if (sync.contactsSelected || sync.calendarSelected || sync.emailSelected || sync.tasksSelected)
                sync.showRetryDialog("Full Sync may take several minutes. The information in the selected Collections will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ");
            else
            if (!sync.contactsSelected && !sync.calendarSelected && !sync.emailSelected)
                sync.showAlert("Select at least one collection");
        } else if (sync.contactsSelected || sync.calendarSelected || sync.emailSelected)
            sync.showRetryDialog("Full Sync may take several minutes. The information in the selected Collections will be erased on the Phone before starting a new Synchronization. Proceed with Full Sync? ");
        else
        if (!sync.contactsSelected && !sync.calendarSelected && !sync.emailSelected)
            sync.showAlert("Select at least one collection");
    }
}
