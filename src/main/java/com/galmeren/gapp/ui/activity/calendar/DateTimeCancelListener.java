package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.view.View;

final class DateTimeCancelListener implements View.OnClickListener {
	
	final CalendarEventDateTimeSettings owner;

	DateTimeCancelListener(CalendarEventDateTimeSettings owner) {
		this.owner = owner;
	}
	
	/**
	 * When the 'Cancel' button in the date and time picker window is clicked, this method
	 * destroys the activity.
	 */
	public void onClick(View v) {
		try
		{
			// The receiver may already be unregistered; the exception is ignored so the cancel
			// still goes through.
			owner.unregisterReceiver(owner.screenReceiver); 
		}
		catch(Exception e)
		{
			
		}

		// The caller gets RESULT_CANCELED with no data intent.
		owner.setResult(Activity.RESULT_CANCELED);
		owner.finish();
	}
}
