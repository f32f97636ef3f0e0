package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeren.gapp.ui.activity.R;

final class FullSyncToggleListener implements View.OnClickListener
{
    // This listener shows or hides the list of Email options and
    // places the Full Sync button below the last visible view.
    
    private final ListView listView;
    private final Button button;
    final Settings settings;
    
    /**
     * Create an instance of this listener, attached to the specified parent.
     * @param parent the parent view.
     * @param list is the list of options that may be expanded or compressed.
     */
    FullSyncToggleListener(final Settings parent, final ListView list, final Button btn)
    {
        super();
        settings = parent;
        listView = list;
        button = btn;
    }
    
    /**
     * Handles a click event. Expands the options list, or if it is
     * already displayed, then compresses it.
     * @param view The view that was clicked.
     */
    public void onClick(final View view)
    {
        final Button syncButton = (Button)settings.findViewById(R.id.btnSettingsFullSync);
        final RelativeLayout.LayoutParams syncLayout = (RelativeLayout.LayoutParams)syncButton.getLayoutParams();
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            // The Full Sync button sits under the Email button when the Email options list is
            // hidden, and under the list when it is shown.
            syncLayout.addRule(RelativeLayout.BELOW, R.id.btnSettingsEmail);
            // Setting the params again is needed for the changed rule to be laid out.
            syncButton.setLayoutParams(syncLayout);
        } else {
            listView.setVisibility(View.VISIBLE);
            syncLayout.addRule(RelativeLayout.BELOW, R.id.listSettingsEmailOptions);
            syncButton.setLayoutParams(syncLayout);
        }
        button.requestFocusFromTouch();
    }
}
