/*
 * Radio button handler that stores "week" as the selected schedule type on the settings activity.
 * It then moves focus to the clicked radio, even in touch mode.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncWeekRadioTabListener implements View.OnClickListener {
    final AutoSyncSettings settings;

	private final RadioButton radio;

    AutoSyncWeekRadioTabListener(AutoSyncSettings settings, RadioButton radio) {
		this.settings = settings;
		this.radio = radio;
	}

	@Override
    public void onClick(View view) {
    	settings.selectedRadio = "week";

        radio.requestFocusFromTouch();
    }
}
