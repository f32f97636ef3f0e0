/*
 * Event edit form that attaches click listeners to the time and reminder fields and writes
 * returned display text into the matching field. onActivityResult maps request codes to fields: 0
 * to the start time and 1 to the end time, both from "DATE_DISPLAY", and 2 to the reminder from
 * "REMINDER". A null result intent leaves the field unchanged, and any other request code finishes
 * this screen. onPause records whether the activity is finishing, and onDestroy clears
 * SyncSchedules.isLocked only when it was not.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

public class CalendarEventEdit extends Activity {

	/**
	 * Recorded in onPause and read by onDestroy.
	 */
	private boolean finishing;

	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent); 
		Bundle extras = null;
		
		switch (requestCode) {
			// This is the 'Start Date & Time' EditText returning with a value.
			case 0:
				// A result without an intent leaves the start time text unchanged.
				if (intent != null) {
					extras = intent.getExtras();
					((EditText)CalendarEventEdit.this.findViewById(R.id.txtCalEditStartTime)).setText(extras.getString("DATE_DISPLAY"));
				}
				break;
				
			// This is the 'End Date & Time' EditText returning with a value.
			case 1:
				if (intent != null) {
					extras = intent.getExtras();
					((EditText)CalendarEventEdit.this.findViewById(R.id.txtCalEditEndTime)).setText(extras.getString("DATE_DISPLAY"));
				}
				break;
				
			// This is the 'Calendar Reminder Settings' EditText returning with a value.
			case 2:
				if (intent != null) {
					extras = intent.getExtras();
					((EditText)CalendarEventEdit.this.findViewById(R.id.txtCalEditReminder)).setText(extras.getString("REMINDER"));
				}
				break;
				
			// Any other request code closes this screen, whatever its result code.
			default:
				this.finish();
				break;
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendar_event_edit);

		final TextView lblCalendarEdit = (TextView)findViewById(R.id.lblCalendarEdit);
		lblCalendarEdit.setText("Edit");
		lblCalendarEdit.setVisibility(View.VISIBLE);
		
		final Button btnCalSaveOnPhone = (Button)findViewById(R.id.btnCalEditSaveonPhone);
		final Button btnCalSaveOnServer = (Button)findViewById(R.id.btnCalEditSaveonServer);
		final Button btnCalInviteByMail = (Button)findViewById(R.id.btnCalEditInvitebyMail);
		final Button btnCalReset = (Button)findViewById(R.id.btnCalEditReset);
		final EditText txtStartTime = (EditText)findViewById(R.id.txtCalEditStartTime);
		final EditText txtEndTime = (EditText)findViewById(R.id.txtCalEditEndTime);
		// The all-day toggle uses the layout id tglBtnCalEditVibrate.
		final ToggleButton tgleBtnAllDay = (ToggleButton)findViewById(R.id.tglBtnCalEditVibrate);
		final EditText txtReminder = (EditText)findViewById(R.id.txtCalEditReminder);
		final CheckBox chckInvite = (CheckBox)findViewById(R.id.chckCalEditInvite);
		final TextView lblRequired = (TextView)findViewById(R.id.lblCalEditRequired);
		final EditText txtRequired = (EditText)findViewById(R.id.txtCalEditRequired);
		final TextView lblResources = (TextView)findViewById(R.id.lblCalEditResource);
		final EditText txtResources = (EditText)findViewById(R.id.txtCalEditResource);
		final TextView lblOptional = (TextView)findViewById(R.id.lblCalEditOptional);
		final EditText txtOptional = (EditText)findViewById(R.id.txtCalEditOptional);		
		
		// The invite check box listener receives the required, resource and optional labels and
		// fields it works on.
		chckInvite.setOnClickListener(new RecurrenceToggleListener(this, chckInvite, lblRequired, txtRequired, lblResources, txtResources, lblOptional, txtOptional));
		
        btnCalSaveOnPhone.setOnClickListener(new EventEditNoOpListenerA(this));
        btnCalSaveOnServer.setOnClickListener(new EventEditNoOpListenerB(this));
        btnCalInviteByMail.setOnClickListener(new EventEditNoOpListenerC(this));
		btnCalReset.setOnClickListener(new EventEditNoOpListenerD(this));
		txtStartTime.setOnClickListener(new StartDateTimePickerListener(this));
		txtEndTime.setOnClickListener(new EndDateTimePickerListener(this));
		tgleBtnAllDay.setOnClickListener(new AllDayToggleClickListener(this, tgleBtnAllDay));
		txtReminder.setOnClickListener(new ReminderSettingsClickListener(this));
	}
	

	protected void onDestroy() {
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}
		super.onDestroy();
	}	

	protected void onPause() {
		this.finishing = this.isFinishing();
		super.onPause();
	}

}
