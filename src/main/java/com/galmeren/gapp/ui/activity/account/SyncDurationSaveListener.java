/*
 * Click handler that copies the hour and minute of the start and end pickers into the SyncDuration
 * activity, then finishes it with RESULT_OK.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.TimePicker;

final class SyncDurationSaveListener implements View.OnClickListener {
	private final TimePicker startPicker;
	private final TimePicker endPicker;
	final SyncDuration duration;
	SyncDurationSaveListener(SyncDuration d, TimePicker s, TimePicker e) {
		super();
		duration = d;
		startPicker = s;
		endPicker = e;
	}
	
	@Override
	public void onClick(View v) {
		// The chosen times exist only in these fields, because the result carries no Intent.
		duration.startHour = startPicker.getCurrentHour();
		duration.startMinute = startPicker.getCurrentMinute();
		duration.endHour = endPicker.getCurrentHour();
		duration.endMinute = endPicker.getCurrentMinute();		
		
		duration.setResult(Activity.RESULT_OK, null);
	
		duration.finish();
	}

}
