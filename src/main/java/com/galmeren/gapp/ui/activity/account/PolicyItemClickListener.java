package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item-click listener that shows the selected section.
 */
final class PolicyItemClickListener implements AdapterView.OnItemClickListener
{
    /**
     * Creates a new instance of the listener.
     * @param parent enclosing instance of this class.
     */
    PolicyItemClickListener(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Records the clicked position and shows the matching section.
     */
    public void onItemClick(final AdapterView<?> adapter,
            final View element,
            final int position,
            final long id) {
        // sectionIndex is shared with SyncItemClickListener; openSyncOption reads the position
        // from it.
        settings.sectionIndex = position;
        settings.openSyncOption();
    }

    /** The enclosing instance. */
    final Settings settings;
}
