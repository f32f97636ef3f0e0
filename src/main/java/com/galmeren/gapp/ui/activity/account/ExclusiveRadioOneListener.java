/*
 * Click handler that treats the first of five radio buttons as exclusive. After it is checked, the
 * other four are unchecked, and then focus moves to it.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class ExclusiveRadioOneListener implements View.OnClickListener {
    final EmailPreferences preferences;
    private final RadioButton firstButton;
    private final RadioButton secondButton;
    private final RadioButton thirdButton;
    private final RadioButton fourthButton;
    private final RadioButton fifthButton;

    ExclusiveRadioOneListener(EmailPreferences emailpreferences, RadioButton radiobutton, RadioButton radiobutton1, RadioButton radiobutton2, RadioButton radiobutton3, RadioButton radiobutton4) {
        this.preferences = emailpreferences;
        this.firstButton = radiobutton;
        this.secondButton = radiobutton1;
        this.thirdButton = radiobutton2;
        this.fourthButton = radiobutton3;
        this.fifthButton = radiobutton4;
    }

    @Override
    public final void onClick(View view) {
        // When the first button is unchecked, this block is skipped and the other four buttons
        // stay as they were.
        if (firstButton.isChecked()) {
            secondButton.setChecked(false);
            thirdButton.setChecked(false);
            fourthButton.setChecked(false);
            fifthButton.setChecked(false);
        }
        // Focus is requested whether or not the button is checked; requestFocusFromTouch also
        // works while the device is in touch mode.
        firstButton.requestFocusFromTouch();
    }
}
