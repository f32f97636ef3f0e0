/*
 * Radio button handler that records "every" as the selected schedule type on the settings
 * activity. It then gives the clicked radio focus, even in touch mode.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncEveryRadioListener implements View.OnClickListener {
    final AutoSyncSettings settings;

	private final RadioButton radio;

    AutoSyncEveryRadioListener(AutoSyncSettings settings, RadioButton radio) {
		this.settings = settings;
		this.radio = radio;
	}

	@Override
    public void onClick(View view) {
    	settings.selectedRadio = "every";    	
        radio.requestFocusFromTouch();
    }
}
