/*
 * Keeps a list of sync collections and the matching selection flags on FullSync in step as the
 * user taps rows. Row 0 stands for all collections. Rows 1 to 3 map to emailSelected,
 * contactsSelected and calendarSelected. Row 4 maps to tasksSelected and is only used when
 * zlAccount is false. Each tap sets the flag for the tapped row from its checked state. It then
 * checks row 0 when every other row in use is checked, or clears row 0 when the tapped row was
 * cleared. FullSyncStartListener reads these flags later.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.AdapterView;

final class CollectionSelectionListener implements AdapterView.OnItemClickListener {
    final FullSync sync;

    CollectionSelectionListener(FullSync fullsync) {
        this.sync = fullsync;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Item 0 checks or unchecks all collections; the others keep item 0 in step.
        if (i == 0)
            if (sync.syncList.isItemChecked(0)) {
                // unusedFlag is set to true only here, when row 0 is checked; clearing any single
                // data row below sets it back to false.
                sync.unusedFlag = true;
                sync.emailSelected = true;
                sync.contactsSelected = true;
                sync.calendarSelected = true;
                // Row 4 and tasksSelected are left alone for zlAccount, so such accounts work with
                // rows 0 to 3 only.
                if (!sync.zlAccount)
                    sync.tasksSelected = true;
                sync.syncList.setItemChecked(1, true);
                sync.syncList.setItemChecked(2, true);
                sync.syncList.setItemChecked(3, true);
                if (!sync.zlAccount)
                    sync.syncList.setItemChecked(4, true);
            } else
            if (!sync.syncList.isItemChecked(0)) {
                // Clearing row 0 clears every data row in use, but it leaves unusedFlag as it was.
                sync.emailSelected = false;
                sync.contactsSelected = false;
                sync.calendarSelected = false;
                if (!sync.zlAccount)
                    sync.tasksSelected = false;
                sync.syncList.setItemChecked(1, false);
                sync.syncList.setItemChecked(2, false);
                sync.syncList.setItemChecked(3, false);
                if (!sync.zlAccount)
                    sync.syncList.setItemChecked(4, false);
            }
        if (i == 1) {
            // The flag is set first and reset below if the row turned out unchecked, so it ends
            // equal to the row's state.
            sync.emailSelected = true;
            if (sync.syncList.isItemChecked(1)) {
                if (sync.zlAccount) {
                    // Example for zlAccount: with rows 2 and 3 checked, checking row 1 also checks
                    // row 0; row 4 is never consulted.
                    if (sync.syncList.isItemChecked(2) && sync.syncList.isItemChecked(3))
                        sync.syncList.setItemChecked(0, true);
                } else if (sync.syncList.isItemChecked(2) && sync.syncList.isItemChecked(3) && sync.syncList.isItemChecked(4))
                    sync.syncList.setItemChecked(0, true);
            } else
            if (!sync.syncList.isItemChecked(1)) {
                // Unchecking any data row also unchecks row 0, since not every collection is
                // selected any more.
                sync.emailSelected = false;
                sync.unusedFlag = false;
                sync.syncList.setItemChecked(0, false);
            }
        }
        if (i == 2) {
            sync.contactsSelected = true;
            if (sync.syncList.isItemChecked(2)) {
                if (sync.zlAccount) {
                    if (sync.syncList.isItemChecked(1) && sync.syncList.isItemChecked(3))
                        sync.syncList.setItemChecked(0, true);
                } else if (sync.syncList.isItemChecked(1) && sync.syncList.isItemChecked(3) && sync.syncList.isItemChecked(4))
                    sync.syncList.setItemChecked(0, true);
            } else
            if (!sync.syncList.isItemChecked(2)) {
                sync.contactsSelected = false;
                sync.unusedFlag = false;
                sync.syncList.setItemChecked(0, false);
            }
        }
        if (i == 3) {
            sync.calendarSelected = true;
            if (sync.syncList.isItemChecked(3)) {
                if (sync.zlAccount) {
                    if (sync.syncList.isItemChecked(1) && sync.syncList.isItemChecked(2))
                        sync.syncList.setItemChecked(0, true);
                } else if (sync.syncList.isItemChecked(1) && sync.syncList.isItemChecked(2) && sync.syncList.isItemChecked(4))
                    sync.syncList.setItemChecked(0, true);
            } else
            if (!sync.syncList.isItemChecked(3)) {
                sync.calendarSelected = false;
                sync.unusedFlag = false;
                sync.syncList.setItemChecked(0, false);
            }
        }
        // For zlAccount a tap on row 4 changes nothing here.
        if (!sync.zlAccount && i == 4) {
            sync.tasksSelected = true;
            if (sync.syncList.isItemChecked(4)) {
                // Example: with rows 1, 2 and 3 checked, checking row 4 checks row 0 too.
                if (sync.syncList.isItemChecked(1) && sync.syncList.isItemChecked(2) && sync.syncList.isItemChecked(3))
                    sync.syncList.setItemChecked(0, true);
            } else
            if (!sync.syncList.isItemChecked(4)) {
                sync.tasksSelected = false;
                sync.unusedFlag = false;
                sync.syncList.setItemChecked(0, false);
            }
        }
    }
}
