/*
 * A click listener for the "always" out of office radio. It sets host.oofState to 1, checks this
 * radio and unchecks the custom range radio so that only one of them is checked.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class OutOfOfficeAlwaysListener implements View.OnClickListener {
    final OutOfOffice host;
    private final RadioButton AlwaysRadio;
    private final RadioButton firstCustomRange;
    
    OutOfOfficeAlwaysListener(OutOfOffice host,RadioButton alwaysRadio,RadioButton customRange) {
        this.host=host;
        AlwaysRadio=alwaysRadio;
        firstCustomRange=customRange;
    }
    
    public final void onClick(View v) {
        // The states are 1 for always, 2 for a custom range (set by the custom range listener) and
        // 0 for disabled (set by the enable listener).
        host.oofState = 1;
        AlwaysRadio.setChecked(true);
        firstCustomRange.setChecked(false);
        AlwaysRadio.requestFocusFromTouch();
    }
}
