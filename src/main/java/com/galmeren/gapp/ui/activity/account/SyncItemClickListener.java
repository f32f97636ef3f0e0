package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.AdapterView;

/**
 * Select items for EAS-synchronization.
 */
final class SyncItemClickListener implements AdapterView.OnItemClickListener
{
    /**
     * Creates a new instance of the listener.
     * @param parent enclosing instance of this class.
     */
    SyncItemClickListener(final Settings parent)
    {
        super();
        settings = parent;
    }

    /**
     * Records the clicked position and shows the matching sync item.
     */
    public void onItemClick(final AdapterView<?> adapter,
            final View element,
            final int position,
            final long id) {
    	// This overwrites the same sectionIndex that PolicyItemClickListener uses.
    	settings.sectionIndex = position;
        settings.openEmailOption();
    }

    /** The enclosing instance. */
    final Settings settings;
}
