/*
 * Collects a new event's start, end and reminder. Tapping a field hands it to a listener that
 * holds this activity, and onActivityResult copies the text returned under that request code back
 * into the field.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

/**
 * The new event form on the layout of CalendarEventEdit: start and end come from
 * CalendarEventDateTimeSettings (request codes 0 and 1) and the reminder from ReminderSettings
 * (request code 2). Its four buttons do nothing.
 */
public class CalendarNewEvent extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edit layout is reused, so the heading is overwritten with New right after it is
		// inflated.
		setContentView(R.layout.calendar_event_edit);
		((TextView) findViewById(R.id.lblCalendarEdit)).setText("New");
		findViewById(R.id.btnCalEditSaveonPhone).setOnClickListener(new NewEventNoOpClickListener(this));
		findViewById(R.id.btnCalEditSaveonServer).setOnClickListener(new NewEventNoOpClickListener2(this));
		findViewById(R.id.btnCalEditInvitebyMail).setOnClickListener(new NewEventNoOpClickListener3(this));
		findViewById(R.id.btnCalEditReset).setOnClickListener(new NewEventNoOpClickListener4(this));
		findViewById(R.id.txtCalEditStartTime).setOnClickListener(new NewEventStartTimeClickListener(this));
		findViewById(R.id.txtCalEditEndTime).setOnClickListener(new NewEventEndTimeClickListener(this));
		findViewById(R.id.txtCalEditReminder).setOnClickListener(new NewEventReminderClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A picker closed without a result brings no intent or no extras, and the fields then keep
		// their text. resultCode is not checked, so any extras that come back are applied.
		if (intent == null || intent.getExtras() == null)
			return;
		// Each request code names the field to fill. Any other code leaves every field as it was.
		switch (requestCode) {
		case 0:
			((EditText) findViewById(R.id.txtCalEditStartTime)).setText(intent.getExtras().getString("DATE_DISPLAY"));
			break;
		case 1:
			((EditText) findViewById(R.id.txtCalEditEndTime)).setText(intent.getExtras().getString("DATE_DISPLAY"));
			break;
		case 2:
			((EditText) findViewById(R.id.txtCalEditReminder)).setText(intent.getExtras().getString("REMINDER"));
			break;
		}
	}
}
