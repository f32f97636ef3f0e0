package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeren.gapp.ui.activity.R;

final class EmailToggleListener implements View.OnClickListener
{
    // This listener shows or hides the list of sync-options and
    // places the Email button below the last visible view.
    
    private final ListView listView;
    private final Button button;
    final Settings settings;
    
    EmailToggleListener(final Settings parent, final ListView list, final Button btn)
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
        // The Email button is found again on every click rather than stored.
        final Button emailButton = (Button)settings.findViewById(R.id.btnSettingsEmail);
        final RelativeLayout.LayoutParams emailLayout = (RelativeLayout.LayoutParams)emailButton.getLayoutParams();
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            // Email is anchored to the sync button when the options list is hidden, and to the
            // list when it is shown, so the layout does not leave a gap.
            emailLayout.addRule(RelativeLayout.BELOW, R.id.btnSettingsSync);
            // Setting the params again is needed for the changed rule to be laid out.
            emailButton.setLayoutParams(emailLayout);
        } else {
            listView.setVisibility(View.VISIBLE);
            emailLayout.addRule(RelativeLayout.BELOW, R.id.listSettingsSyncOptions);
            emailButton.setLayoutParams(emailLayout);
        }
        button.requestFocusFromTouch();
    }
}
