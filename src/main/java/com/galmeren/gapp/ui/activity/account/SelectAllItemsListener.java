package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Keeps the "All" entry at index 0 consistent with items 1 to n-1 in the multi-choice dialog.
 */
final class SelectAllItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    final Advanced advanced;

    SelectAllItemsListener(Advanced advanced) {
		this.advanced = advanced;
	}

	/*
     * Make sure that when the user selects/unselects the "Select all" item in the dialog,
     * that all other items are set accordingly; and that the "All" item is checked if the
     * user has selected all other items manually.
     */
    public final void onClick(DialogInterface dialog, int clickedItem, boolean state) {

        // All the magic numbers here reflect that we know that the "All" item is the FIRST
        // item in the list, and that the index to that item is "0".

        // Cast "dialog" as AlertDialog so that we can get the ListView
        AlertDialog dialogListView = (AlertDialog)dialog;

        // Get a reference to the dialog's ListView
        ListView selections = dialogListView.getListView();

        // If the item selected was the "All" item, handle according to new state.
        if (clickedItem == 0) {

            // Make all other items in the list match the state of "Select all".
            for (int x = 1; x < selections.getCount(); x++) {
                // Item 0 itself is not set here, because the list has already toggled it.
                selections.setItemChecked(x, state);
            }
        } else {

            // Some other item was selected; begin with state of "All" item set to false.
            boolean allSelected = false;

            // Scan through all items; if any item is not selected, set "All" to false.
            for (int x = 1; x < selections.getCount(); x++) {
                // The loop stops at the first unchecked item. If the list has only the "All"
                // entry, the loop never runs and the result stays false.
                allSelected = selections.isItemChecked(x);
                if (!allSelected) break;
            }

            // Update the "All" item to match the current state
            selections.setItemChecked(0, allSelected);
        }
    }
}
