package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.R;

/**
 * Confirms the what-to-sync dialog. Index 0 means all collections, and indexes 1 to 4 are email,
 * contact, calendar and tasks.
 */
final class WhatToSyncDialogListener implements DialogInterface.OnClickListener {
    final Advanced advanced;

    WhatToSyncDialogListener(Advanced advanced) {
		this.advanced = advanced;
	}

	/*
     * Called when the collections dialog is confirmed; this handler builds the comma-separated
     * list of collections to sync and a readable summary of it.
     */
    public final void onClick(DialogInterface dialog, int x) {

        String summary = "";
        
        // Cast "dialog" as AlertDialog so that we can get the ListView
        AlertDialog dialogListView = (AlertDialog)dialog;

        // This flag also serves as "at least one item chosen". Every branch that selects something
        // sets it back to true.
        advanced.useStoredCollection = false;

        // Get the checked items from that ListView
        SparseBooleanArray selectedPositions = dialogListView.getListView().getCheckedItemPositions();
        // The previous static value is cleared, so an empty selection leaves syncCollection as "".
        Advanced.syncCollection = "";
        // Check in turn for each item; set the global value for that item accordingly; add a
        // comma separator to the global value if there's more than one item selected.
        if (selectedPositions.get(0)) {
        	// "All" takes priority and skips the individual checks. The stored list always
        	// includes TASKS, but the summary for provider types 14, 15 and 16 omits tasks.
        	Advanced.syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
            summary = ((ProviderList.selectedProvider == 14) || (ProviderList.selectedProvider == 16) || (ProviderList.selectedProvider == 15)) ?
                    "Email,Contact,Calendar" : advanced.getString(R.string.fullsync_all_modified);
            advanced.useStoredCollection = true;
        } else {
            if (selectedPositions.get(1)) {
            	Advanced.syncCollection = Advanced.syncCollection + "EMAIL";
                summary = advanced.getString(R.string.email_title);
                advanced.useStoredCollection = true;
            }
            if (selectedPositions.get(2)) {
                // A comma is added only after an earlier entry. For example, checking items 2 and
                // 4 gives "CONTACT,TASKS".
                if (Advanced.syncCollection.trim().length() == 0) {
                	Advanced.syncCollection = Advanced.syncCollection + "CONTACT";
                } else {
                	Advanced.syncCollection = Advanced.syncCollection + ",CONTACT";
                }
                // The summary follows the same rule, so it never starts with a comma.
                summary = summary.length() == 0 ? "" : summary + ",";
                summary = summary + advanced.getString(R.string.contact_title);
                advanced.useStoredCollection = true;
            }

            if (selectedPositions.get(3)) {
                if (Advanced.syncCollection.trim().length() == 0) {
                	Advanced.syncCollection = Advanced.syncCollection + "CALENDAR";
                } else {
                	Advanced.syncCollection = Advanced.syncCollection + ",CALENDAR";
                }
                summary = summary.length() == 0 ? "" : summary + ",";
                summary = summary + advanced.getString(R.string.menu_calendar_label);
                advanced.useStoredCollection = true;
            }
            if (selectedPositions.get(4)) {
                if (Advanced.syncCollection.trim().length() == 0) {
                	Advanced.syncCollection = Advanced.syncCollection + "TASKS";
                } else {
                	Advanced.syncCollection = Advanced.syncCollection + ",TASKS";
                }
                summary = summary.length() == 0 ? "" : summary + ",";
                summary = summary + advanced.getString(R.string.menu_tasks_label);
                advanced.useStoredCollection = true;
            }
        }
        
        // If the user has selected at least one item, update the button that displays the
        // current list.  If the user has NOT selected at least one item, throw up an alert
        // that this is not allowed.
        if (advanced.useStoredCollection) {
            Button bt = (Button)advanced.findViewById(R.id.btnAdvWhatToSync);
            // The leading space is part of the button label.
            bt.setText(" " + summary);
        } else {
            // Nothing was selected, so the user is alerted. Pressing OK reopens the dialog through
            // WhatToSyncRetryListener.
            new AlertDialog.Builder(advanced)
            .setTitle(R.string.title_account_setup)
            .setMessage(advanced.getString(R.string.select_one_collection))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNeutralButton(android.R.string.ok, new WhatToSyncRetryListener(this))
            .create()
            .show();
        }
    }
}
