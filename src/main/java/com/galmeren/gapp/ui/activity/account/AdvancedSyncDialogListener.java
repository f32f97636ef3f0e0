package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.R;

/**
 * Confirms the when-to-sync dialog. Item 0 maps to directPush and item 1 maps to periodicSync.
 */
final class AdvancedSyncDialogListener implements DialogInterface.OnClickListener {
    final Advanced advanced;

    AdvancedSyncDialogListener(Advanced advanced) {
		this.advanced = advanced;
	}

	/*
     * Called when the dialog is confirmed; this handler updates the static flags to reflect
     * the checked items, and then updates the button reflecting the "when to sync" choice.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // The summary stays empty when neither item is checked. In that case the button shows the
        // no_schedules text instead.
        String summary = "";

        // Cast "dialog" as AlertDialog so that we can get the ListView
        AlertDialog dialogListView = (AlertDialog)dialog;

        // Get the checked items from that ListView
        SparseBooleanArray selectedPositions = dialogListView.getListView().getCheckedItemPositions();

        // Set the state for "direct push"
        if (selectedPositions.get(0)) {
        	// The flags are stored as 1 or 0, not as booleans, and they are static, so every
        	// Advanced instance shares them.
        	Advanced.directPush = 1;
            summary = advanced.getString(R.string.direct_push_message);
        } else {
        	Advanced.directPush = 0;
        }
        // Set the state for "periodic sync"
        if (selectedPositions.get(1)) {
        	Advanced.periodicSync = 1;
            // A comma is added only when direct push has already put text in the summary. For
            // example: "<push>, <periodic>".
            summary = summary.length() == 0 ? advanced.getString(R.string.periodic_sync_message) :
                summary + ", " + advanced.getString(R.string.periodic_sync_message);
        } else {
        	Advanced.periodicSync = 0;
        }

        // Update the UI to reflect the user's when-to settings.
        Button bt = (Button)advanced.findViewById(R.id.btnAdvAutoSync);
        bt.setText(summary.length() == 0 ? advanced.getString(R.string.no_schedules) : summary);
    }
}
