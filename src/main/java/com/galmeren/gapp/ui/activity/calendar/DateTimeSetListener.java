package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

final class DateTimeSetListener implements View.OnClickListener {
	
	final CalendarEventDateTimeSettings owner;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	DateTimeSetListener(CalendarEventDateTimeSettings owner, DatePicker datePicker, TimePicker timePicker) {
		this.owner = owner;
		this.datePicker = datePicker;
		this.timePicker = timePicker;
	}
	
	/**
	* When the 'Done' button in the time picker window is clicked, this
	* method reads the date and time objects and formats them into strings
	* to pass back to the parent context.
	*/
	public void onClick(View v) {
	
		try
		{
			// The receiver may already be unregistered, and unregistering it again throws, so the
			// exception is swallowed.
			owner.unregisterReceiver(owner.screenReceiver); 
		}
		catch(Exception e)
		{
			
		}
		// Server format, e.g. 5 March 2024 14:07 gives 20240305T140700.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		// This formatter is built but the display label uses the device date format instead.
		SimpleDateFormat sdf1=new SimpleDateFormat("MM-dd-yyyy hh:mm aaa ");	
		owner.year = datePicker.getYear();
		// Month is zero-based, as GregorianCalendar expects, so it is passed through without
		// adjustment.
		owner.month = datePicker.getMonth();
		owner.day = datePicker.getDayOfMonth();
		owner.hour = timePicker.getCurrentHour();
		owner.minute = timePicker.getCurrentMinute();
			
		Intent i = new Intent();
		GregorianCalendar gc = new GregorianCalendar(owner.year, owner.month, owner.day, owner.hour, owner.minute);
		String serverData=sdf.format(gc.getTime()); 
		owner.label=DateFormat.getDateFormat(owner).format(gc.getTime());
		Log.i("Date"+owner.label, "server date"+serverData);

		//put the display date and the server date in the intent to send back to the parent activity
		i.putExtra("DATE_DISPLAY", owner.label);
		i.putExtra("DATE_STORE", serverData);
		owner.setResult(Activity.RESULT_OK, i);
		owner.finish();
	}
}
