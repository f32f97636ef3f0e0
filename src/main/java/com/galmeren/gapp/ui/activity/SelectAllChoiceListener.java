package com.galmeren.gapp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Item 0 acts as "select all" for the other items in the list.
 */
final class SelectAllChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final MenuGrid grid;

    SelectAllChoiceListener(MenuGrid grid) {
        this.grid = grid;

    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        AlertDialog alert;

        alert = (AlertDialog) dialog;
        ListView lst = alert.getListView();

        int nPos = which;

        //if it is the first item
        if (nPos == 0) {
            //then we change all the checkboxes from 1 to lst.getCount()
            for (int i = 1; i < lst.getCount(); i++) {
                lst.setItemChecked(i, isChecked);
            }
        } else { //else we change the state of the firstItem.
            //the first item is checked only if all other items are checked,
            //so we check if one item is unchecked
            boolean allChecked = false;
            for (int i = 1; i < lst.getCount(); i++) {
                // The loop stops at the first unchecked item, leaving the flag false; it stays
                // true only if every item is checked.
                allChecked = lst.isItemChecked(i);
                if (!allChecked) {
                    //one item == false, we stop the loop, we know that all items are not checked.
                    break;
                }
            }

            lst.setItemChecked(0, allChecked);
        }

    }
}
