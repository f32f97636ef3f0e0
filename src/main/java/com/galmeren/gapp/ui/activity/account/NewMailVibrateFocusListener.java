/*
 * A click listener that only moves touch focus to the mail-vibrate checkbox. It changes no host
 * state and does not read the box's value.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class NewMailVibrateFocusListener implements View.OnClickListener {
    final NewMailAlerts host;
    private final CheckBox mailVibrate;
    
    NewMailVibrateFocusListener(NewMailAlerts host, CheckBox mailVibrate) {
        this.host=host;
        this.mailVibrate=mailVibrate;
    }
    
    public final void onClick(View v) {
        mailVibrate.requestFocusFromTouch();
    }
}
