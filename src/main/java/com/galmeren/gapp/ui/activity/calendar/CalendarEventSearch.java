/*
 * Event search form: the search box and the Go button get listeners built with this activity, and
 * the clear button gets ClearSearchClickListener with the search box. onPause records whether the
 * activity is finishing, and onDestroy clears SyncSchedules.isLocked only when it was not.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

public class CalendarEventSearch extends Activity {

	private boolean finishing;

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendar_event_search);
		
		final EditText strSearchBox = (EditText)findViewById(R.id.editTxtCalSearchEvent);
		strSearchBox.setHint(R.string.default_event);
		final Button btnStartSearch = (Button)findViewById(R.id.btnCalEventSearchGo);
		final Button btnALLSearch = (Button)findViewById(R.id.btnCalEventSearchClear);
		
		strSearchBox.setOnClickListener(new SearchNoOpListenerA(this));
		btnStartSearch.setOnClickListener(new SearchNoOpListenerB(this));
		btnALLSearch.setOnClickListener(new ClearSearchClickListener(this, strSearchBox)); 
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
