/*
 * Copies a checkbox's checked state into the ContactView's checked field on each change and asks
 * the button to lay itself out again.
 */
package com.galmeren.gapp.ui.activity.email;

import android.util.Log;
import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ContactView view;

    CheckChangeListener(final ContactView view) {
        this.view = view;
    }



    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
            final boolean arg1) {
        buttonView.requestLayout();
        Log.d("CHECKLISTENER", "arg1:" + arg1);
        // Only the latest state is kept; each toggle overwrites the previous one.
        view.checked = arg1;
    }



}
