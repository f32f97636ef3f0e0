package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

/**
 * The periodic sync check box of Customschedule: the controls of its days, start and end time
 * and frequency are enabled while it is checked and disabled while it is not.
 */
final class PeriodicCheckListener implements View.OnClickListener {
	final Customschedule schedule;
	private final View[] controls;

	PeriodicCheckListener(Customschedule schedule, View... controls) {
		this.schedule = schedule;
		this.controls = controls;
	}

	@Override
	public void onClick(View v) {
		boolean checked = ((CheckBox) v).isChecked();
		for (View control : controls) {
			control.setEnabled(checked);
		}
	}
}
