package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Select items for full-synchronization.
 */
final class CollectionChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    /**
     * Creates a new instance of the listener.
     * @param parent enclosing instance of this class.
     */
    CollectionChoiceListener(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Manage the list presented for selecting items for full-synchronization.
     * The first item stands for all items: checking or unchecking it applies
     * to every other item, and it is checked only while all other items are
     * checked.
     * @param dialog the list from which the action occurred
     * @param which the item-location that caused the action
     * @param isChecked whether the item has been checked
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which,
            final boolean isChecked)
    {
        final ListView list =
        	((AlertDialog)dialog).getListView();

        // Item 0 stands for all items; checking or unchecking it sets every other item to match.
        if (which == 0) {
            // 'All' item changed
            for (int ii = 1; ii < list.getCount(); ii += 1) {
                list.setItemChecked(ii, isChecked);
            }
        } else {
            // Single item changed
            boolean  checked = false;

            // The loop stops at the first unchecked item, so checked ends up true only when all
            // items from 1 onward are checked.
            for (int ii = 1; ii < list.getCount(); ii += 1) {
                checked = list.isItemChecked(ii);
                if (!checked) {
                    break;
                }
            }
            // If the list has only the 'All' item, the loop never runs and item 0 is unchecked.
            list.setItemChecked(0, checked);
        }
    }

    /** The enclosing instance. */
    final Settings settings;
}
