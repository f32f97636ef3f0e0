/*
 * Day picker for an automatic sync schedule: it receives the schedule values as extras, pre-checks
 * the day boxes when the stored day setting is Custom, and on continuing forwards all values plus
 * the checked days, packed by SyncSchedules.daysToMask, to AutosyncTimeSettings under request code
 * 2. An OK result from request 1 or 2 is passed back to this screen's caller and closes it.
 * getCheckedDays fills the shared static selectedDays array, Sunday first, with one 0 or 1 per
 * day. As in Settings, SyncSchedules.isLocked is cleared on destroy unless the activity was
 * finishing at its last pause.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.R;

import java.util.Vector;

/**
 * Activity to provide choose day to schedule sync/direct push.
 */
public class SyncChooseDays extends Activity {

	Context context;
	private boolean wasFinishing;
	boolean[] dayChecked = new boolean[7];
	CheckBox sunCheckBox, monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox  ;
	SyncSchedules settingsHelper = new SyncSchedules();
	/**
	 * allDayCount is the day value received as ALLDAYCOUNT; when DBDAY is Custom it is turned into
	 * day names by dayNamesFromMask.
	 */
	int startTime = 0, endTime = 0 , allDayCount = 1;
	/**
	 * Static, so every instance shares it; index 0 is Sunday through 6 Saturday, each 1 when that
	 * box is checked.
	 */
	public static int[] selectedDays = new int[7];
	String selectedRadio = "", syncType ="",dbDay="";
	Vector customDays=null;
	/**
	 * Set in launchTimeSettings to the packed mask of the checked days.
	 */
	public int customDayCount = 0;
	int frequency = 0;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.sync_choosedays);
		TextView lblHead = (TextView) findViewById(R.id.lblChooseDays);
		
		// The heading follows AutoSyncSettings.currentTabTag; any other tag leaves the layout's
		// own text.
		if(AutoSyncSettings.currentTabTag == "tab_DP") {
			lblHead.setText(R.string.autosync_directpush);
		} else if(AutoSyncSettings.currentTabTag == "tab_SYNC") {
			lblHead.setText(R.string.autosync_scheduledsync);
		}		
		
		Intent actIntent = getIntent();
		// The caller must supply these extras; without any, getExtras returns null and the next
		// line throws.
		Bundle extras = actIntent.getExtras();
		selectedRadio = extras.getString("SELECTEDRADIO");
		startTime = extras.getInt("STIME");
    	endTime = extras.getInt("ETIME");
    	allDayCount = extras.getInt("ALLDAYCOUNT");
		syncType = extras.getString("SYNCTYPE");
		dbDay = extras.getString("DBDAY");
		frequency = extras.getInt("FREQUENCY");
		
		Button set = (Button) findViewById(R.id.btnCdaysSet);
		Button cancel = (Button) findViewById(R.id.btnCdaysCancel);
		// Only a Custom setting pre-checks boxes; each name from dayNamesFromMask is matched
		// against a three-letter day abbreviation, and any other name checks nothing.
		if(dbDay.equals("Custom")){
			customDays = settingsHelper.dayNamesFromMask(allDayCount);
		}
		monCheckBox = (CheckBox) findViewById(R.id.chckCdaysMon);
		tueCheckBox = (CheckBox) findViewById(R.id.chckCdaysTue);
		wedCheckBox = (CheckBox) findViewById(R.id.chckCdaysWed);
		thuCheckBox = (CheckBox) findViewById(R.id.chckCdaysThu);
		friCheckBox = (CheckBox) findViewById(R.id.chckCdaysFri);
		satCheckBox = (CheckBox) findViewById(R.id.chckCdaysSat);
		sunCheckBox = (CheckBox) findViewById(R.id.chckCdaysSun);		
		if(customDays!=null)
		{
			for(int i=0;i<customDays.size();i++)
			{
				String cdxx = customDays.elementAt(i).toString();
				if(cdxx.equals("Sun")){ sunCheckBox.setChecked(true);}
				else if(cdxx.equals("Mon")){monCheckBox.setChecked(true);}
				else if(cdxx.equals("Tue")){tueCheckBox.setChecked(true);}
				else if(cdxx.equals("Wed")){wedCheckBox.setChecked(true);}
				else if(cdxx.equals("Thu")){thuCheckBox.setChecked(true);}
				else if(cdxx.equals("Fri")){friCheckBox.setChecked(true);}
				else if(cdxx.equals("Sat")){satCheckBox.setChecked(true);}
			}
		}
		set.setOnClickListener(new SaveDaysClickListener(this) );
		cancel.setOnClickListener(new CancelDaysListener(this));
		monCheckBox.setOnClickListener(new FocusFirstDayListener(this));
		tueCheckBox.setOnClickListener(new FocusSecondDayListener(this));
		wedCheckBox.setOnClickListener(new FocusThirdDayListener(this));
		thuCheckBox.setOnClickListener(new FocusFourthDayListener(this));
		friCheckBox.setOnClickListener(new FocusFifthDayListener(this));
		satCheckBox.setOnClickListener(new FocusSixthDayListener(this));
		sunCheckBox.setOnClickListener(new FocusSeventhDayListener(this));

	}/*OnCreate*/
	
	/**
	 * Opens the time settings screen with the chosen days and the received schedule values.
	 */
	void launchTimeSettings() {
		Intent intent = new Intent(context, AutosyncTimeSettings.class);
		selectedDays = getCheckedDays();
		// The same mask is sent as CUSTOMDAY, while ALLDAYCOUNT still carries the value received
		// from the caller.
		customDayCount = SyncSchedules.daysToMask(selectedDays);
		Bundle bundle = new Bundle();
		bundle.putInt("STIME", startTime);
		bundle.putInt("ETIME", endTime);
		bundle.putInt("ALLDAYCOUNT", allDayCount);
		bundle.putString("SELECTEDRADIO", selectedRadio);
		bundle.putString("SYNCTYPE", syncType);
		bundle.putString("DBDAY", dbDay);
		selectedDays = getCheckedDays();
		bundle.putInt("CUSTOMDAY", SyncSchedules.daysToMask(selectedDays));
		bundle.putInt("FREQUENCY", frequency);
		intent.putExtras(bundle);
		// Request code 2 ties the result to onActivityResult, which passes an OK back to this
		// screen's caller and finishes.
		startActivityForResult(intent, 2);
	}
    
    /**
     * Shows an alert with the given message.
     */
    final void showMessage(String message) {
    	new AlertDialog.Builder(this)
    	.setTitle(R.string.label_chooseday)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setMessage(message)
    	.setPositiveButton(android.R.string.ok, new FinishIfCanceledListener(this))
    	.create().show();
    }
    
  
    
    /**
     * Called once the launched activity is finished. Here all the possible options are handled for return codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);	
    	    	
    	// Codes 1 and 2 both forward RESULT_OK with no data and close this screen; any other
    	// result leaves it open.
    	switch(requestCode) {
    		case 1:
    			if(resultCode == RESULT_OK) {
    				setResult(RESULT_OK,null);
    				finish();
    			}
    			break;
    			
    		case 2:
    			if(resultCode == RESULT_OK) {
    				setResult(RESULT_OK,null);
    				finish();
    			}
    			break;
    		
    	}// Switch ends
    }
    
    @Override
    protected void onDestroy() {
    	if(!wasFinishing) {
    		SyncSchedules.isLocked = false;
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	// Recorded here because onDestroy needs to know whether this was a finish.
    	wasFinishing = isFinishing();
    	super.onPause();
    }
    
    /**
     * Looks the boxes up again and writes each one's state into the static selectedDays, returning
     * that same array. Example: only Mon and Fri checked gives {0,1,0,0,0,1,0}.
     */
    final int[] getCheckedDays(){
    	sunCheckBox = (CheckBox) findViewById(R.id.chckCdaysSun);
    	monCheckBox = (CheckBox) findViewById(R.id.chckCdaysMon);
		tueCheckBox = (CheckBox) findViewById(R.id.chckCdaysTue);
		wedCheckBox = (CheckBox) findViewById(R.id.chckCdaysWed);
		thuCheckBox = (CheckBox) findViewById(R.id.chckCdaysThu);
		friCheckBox = (CheckBox) findViewById(R.id.chckCdaysFri);
		satCheckBox = (CheckBox) findViewById(R.id.chckCdaysSat);
    	
		if(sunCheckBox.isChecked()){ selectedDays[0] = 1;}
		else { selectedDays[0] = 0; }
		if(monCheckBox.isChecked()){ selectedDays[1] = 1;}
		else { selectedDays[1] = 0; }
		if(tueCheckBox.isChecked()){ selectedDays[2] = 1;}
		else { selectedDays[2] = 0; }
		if(wedCheckBox.isChecked()){ selectedDays[3] = 1;}
		else { selectedDays[3] = 0; }
		if(thuCheckBox.isChecked()){ selectedDays[4] = 1;}
		else { selectedDays[4] = 0; }
		if(friCheckBox.isChecked()){ selectedDays[5] = 1;}
		else { selectedDays[5] = 0; }
		if(satCheckBox.isChecked()){ selectedDays[6] = 1;}
		else { selectedDays[6] = 0; }
	
		return selectedDays;
   	}
        
    
}/* activity Ends*/
