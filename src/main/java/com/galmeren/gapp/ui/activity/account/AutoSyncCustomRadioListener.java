/*
 * Radio button handler that records "custom" as the selected schedule type on the shared settings
 * activity. It then moves focus to the radio, even in touch mode.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncCustomRadioListener implements View.OnClickListener {
    final AutoSyncSettings settings;

	private final RadioButton radio;

    AutoSyncCustomRadioListener(AutoSyncSettings settings,  RadioButton radio) {
		this.settings = settings;
		this.radio = radio;
	}

	@Override
    public void onClick(View view) {
    	settings.selectedRadio = "custom";

        radio.requestFocusFromTouch();
    }
}
