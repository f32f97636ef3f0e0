/*
 * Reads which rows of an AlertDialog's list are checked and turns the first checked of rows 0, 1
 * and 2 into a priority value and label on the editor.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class PriorityChoiceListener implements android.content.DialogInterface.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The dialog must be an AlertDialog, or this cast throws.
        final SparseBooleanArray checkedItemArray = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
        // Rows are tested in order, so row 0 (High, 2) wins if several are checked. With none
        // checked, priority and label stay unchanged.
        if (checkedItemArray.get(0)) {
            editor.priority = 2;
            editor.priorityField.setText("High");
        } else if (checkedItemArray.get(1)) {
            editor.priority = 1;
            editor.priorityField.setText("Normal");
        } else if (checkedItemArray.get(2)) {
            editor.priority = 0;
            editor.priorityField.setText("Low");
        }
    }

    PriorityChoiceListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
