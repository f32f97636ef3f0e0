/*
 * Handles the enable checkbox on the out of office screen. Checking it enables both radios and the
 * settings button, makes sure one radio is selected, and sets oofState to match. Unchecking it
 * disables all three and sets oofState to 0.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

final class OutOfOfficeEnableListener implements View.OnClickListener {
    final OutOfOffice host;
    private final RadioButton alwaysRadio;
    private final RadioButton customRangeRadio;
    private final Button settings;
    
    OutOfOfficeEnableListener(OutOfOffice host, RadioButton alwaysRadio, RadioButton customRangeRadio, Button settings) {
        this.host=host;
        this.alwaysRadio=alwaysRadio;
        this.customRangeRadio=customRangeRadio;
        this.settings=settings;
    }
    
    public final void onClick(View v) {
        String checkedText = "cbEnabled.isChecked(): " + host.enabledCheckBox.isChecked();
        
        if (host.enabledCheckBox.isChecked()) {
            alwaysRadio.setEnabled(true);
            customRangeRadio.setEnabled(true);
            alwaysRadio.requestLayout();
            settings.setEnabled(true);
            
            // If neither radio is checked when out of office is enabled, "always" is selected.
            // This keeps oofState from staying at 0 while enabled.
            if ((alwaysRadio.isChecked() == false) && (customRangeRadio.isChecked() == false))
                alwaysRadio.setChecked(true);
            // For example, a checked custom range gives 2, and anything else gives 1.
            host.oofState = customRangeRadio.isChecked() ? 2 : 1;
        } else {
            alwaysRadio.setEnabled(false);
            customRangeRadio.setEnabled(false);
            settings.setEnabled(false);
            // In the disabled state the radios keep their checked values but cannot be changed.
            host.oofState = 0;
        }
        host.enabledCheckBox.requestFocusFromTouch();
    }
}
