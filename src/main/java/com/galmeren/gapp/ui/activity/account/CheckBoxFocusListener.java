/*
 * Moves focus to a given check box whenever the view this listener is attached to is clicked.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxFocusListener implements View.OnClickListener {
    final EmailPreferences preferences;
    private final CheckBox checkBox;

    CheckBoxFocusListener(EmailPreferences emailpreferences, CheckBox checkbox) {
        this.preferences = emailpreferences;
        this.checkBox = checkbox;
    }

    @Override
    public final void onClick(View view) {
        // requestFocusFromTouch lets the box take focus even while the device is in touch mode.
        checkBox.requestFocusFromTouch();
    }
}
