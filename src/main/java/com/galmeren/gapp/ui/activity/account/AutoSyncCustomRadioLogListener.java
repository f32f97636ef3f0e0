/*
 * Radio button handler that stores "custom" as the selected schedule type and calls the static
 * AutoSyncSettings.logState.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncCustomRadioLogListener implements View.OnClickListener {
    final AutoSyncSettings settings;

	private final RadioButton radio;

    AutoSyncCustomRadioLogListener(AutoSyncSettings settings, RadioButton radio) {
		this.settings = settings;
		this.radio = radio;
	}

	@Override
    public void onClick(View view) {
    	settings.selectedRadio = "custom";
    	String text = "selectedradio....."+settings.selectedRadio;
    	AutoSyncSettings.logState();

        // requestFocusFromTouch lets the radio take focus even while the device is in touch mode.
        radio.requestFocusFromTouch();
    }
}
