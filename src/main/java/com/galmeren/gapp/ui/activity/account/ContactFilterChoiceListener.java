package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Select contact-synchronization filters.
 */
final class ContactFilterChoiceListener implements DialogInterface.OnClickListener
{
    /**
     * Creates a new instance of the listener.
     * @param parent enclosing instance of this class.
     */
    ContactFilterChoiceListener(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Remember the selection of contact-synchronization filters.
     * @param dialog the list from which the action occurred.
     * @param which the item-location that was selected.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        final ListView list =
        	((AlertDialog)dialog).getListView();

        // Remember the selected filter
        list.getCheckedItemPositions();
		// Position 0 wins if both are checked, and when neither is checked contactFilters keeps
		// its earlier value.
		if (list.getCheckedItemPositions().get(0))
			settings.contactFilters = 0;
		else if (list.getCheckedItemPositions().get(1))
			settings.contactFilters = 1;
    }

    /** The enclosing instance. */
    final Settings settings;
}
