/*
 * Lets the user edit two sync schedules, a direct-push window and a periodic window. Each has a
 * start hour, an end hour and a day set stored as a bit mask, and the periodic one also has a
 * frequency. onCreate loads the rows of DB_EAS_PERIODIC_SYNC into PolicySettings objects and reads
 * the two on/off flags from DB_EAS_SETTINGS. It shows each value in a text view whose text is
 * readable and whose tag holds the number, and attaches listeners to the buttons and checkboxes.
 * The save menu item rebuilds both objects from those tags through DirectPush and Periodic, checks
 * them against each other when both are enabled, writes them back and hands over to ScheduledList
 * and the scheduler. onPause, onResume and a screen receiver record pause time and may require a
 * PIN through PausePinEntry.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.PolicySettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Customschedule extends Activity {

	/**
	 * Shared static array, filled by loadSyncSchedules in onCreate and searched by finddp and
	 * findperiodic. It is null if the query throws before the array is created.
	 */
	public static PolicySettings[] schedules = null;
	public static int[] dayFlags = new int[7];
	public static int[] dayOptions = new int[7];
	Context context;
	/**
	 * Indexed by hour, 0 to 23, so the position is the hour number stored in START_TIME and
	 * END_TIME.
	 */
	final String[] hourLabels = new String[] { "12 AM", "1 AM", "2 AM", "3 AM",
			"4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM",
			"12 PM", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM",
			"8 PM", "9 PM", "10 PM", "11 PM" };

	/**
	 * Index order matches freq_ind: onCreate maps stored minutes 15, 30, 60, 120 and 240 to 0
	 * through 4, and Periodic maps the label back to minutes.
	 */
	final String[] frequencyLabels = new String[] { "15 Min", "30 Min", "1 Hr",
			"2 Hrs", "4 Hrs" };
	/**
	 * Position of the chosen day preset in R.array.syncdays for direct push: 0 gives mask 127 and
	 * "Every", 1 gives mask 62 and "Week", and 2 uses a custom mask. idp_ish plays the same role
	 * for the periodic schedule.
	 */
	int idp = 0;
	int idp_ish = 0;
	boolean enabled = true;

	PolicySettings DPeban = null;
	PolicySettings PDeban = null;
	CheckBox shChk;
	CheckBox dpChk;
	int len = 0;
	Vector sel_Days = null;
	String sh = "";
	Vector sh_Days = null;
	String st;
	String et;
	int splt = 0;
	String fre = null;
	/** Trace point of the listeners; the text they build is not passed in, so nothing is logged. */
	static void logSelection() {
	}

	/**
	 * Maps each column onto a reused PolicySettings field: START_TIME to frequencyType, END_TIME
	 * to frequencyValue, SYNC_DAYS mask to complexity, FREQUENCY to minPassLength, ISACTIVE to
	 * inactiveTime and DAY_SELECTION to signature. The rest of the class reads the schedule
	 * through these getters.
	 */
	private PolicySettings[] loadSyncSchedules() {

		AccountSettingsDb DB = new AccountSettingsDb(context);
		Cursor c = null;
		PolicySettings[] datarray = null;
		int temp = 0;
		try {

			c = DB.queryAccountRows("DB_EAS_PERIODIC_SYNC");
			// The array is sized from the row count and filled in query order, one slot per row;
			// if an exception stops the loop, the remaining slots stay null.
			datarray = new PolicySettings[c.getCount()];
			if (c.moveToFirst()) {
				do {
					datarray[temp] = new PolicySettings();
					datarray[temp].maxAttachment = c.getInt(c
							.getColumnIndexOrThrow("KEY"));
					datarray[temp].setName(c.getString(c
							.getColumnIndexOrThrow("SYNC_TYPE")));
					datarray[temp].setFrequencyType(c.getInt(c
							.getColumnIndexOrThrow("START_TIME")));
					datarray[temp].setFrequencyValue(c.getInt(c
							.getColumnIndexOrThrow("END_TIME")));
					datarray[temp].setComplexity(c.getInt(c
							.getColumnIndexOrThrow("SYNC_DAYS")));
					datarray[temp].setMinPassLength(c.getInt(c
							.getColumnIndexOrThrow("FREQUENCY")));
					datarray[temp].inactiveTime = c.getInt(c
							.getColumnIndexOrThrow("ISACTIVE"));
					datarray[temp].signature = c.getString(c
							.getColumnIndexOrThrow("DAY_SELECTION"));
					temp++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB.close();
		}
		return datarray;

	}

	/**
	 * Returns the first loaded row named DirectPush. If there is no such row, or schedules is
	 * null, it returns a new PolicySettings instead. It also leaves the array length in len.
	 */
	private PolicySettings finddp() {

		PolicySettings peban = new PolicySettings();
		PolicySettings custombean = peban;
		if (schedules != null) {
			len = schedules.length;
			String lenText = "len....." + len;
			for (int i = 0; i < len; i++) {
				String beanname = schedules[i].getName();
				if (beanname.equals("DirectPush")) {
					custombean = new PolicySettings();
					custombean = schedules[i];
					break;
				}

			}
			return custombean;

		}

		return peban;
	}

	/**
	 * Same search as finddp, but for the row named ScheduleSync, with a new PolicySettings when
	 * none is found.
	 */
	private PolicySettings findperiodic() {

		PolicySettings ph = new PolicySettings();
		PolicySettings custombean = null;
		if (schedules != null) {
			len = schedules.length;
			String lenText = "len....." + len;
			for (int i = 0; i < len; i++) {
				String beanname = schedules[i].getName();
				if (beanname.equals("ScheduleSync")) {
					custombean = schedules[i];
					return custombean;

				}

			}

		}

		return ph;
	}

	/**
	 * Dialog ids used by onCreateDialog and onPrepareDialog: two single-choice day presets and two
	 * multi-choice weekday pickers.
	 */
	protected static final int DIRECTPUSHPSYNCDAYS = 1;
	protected static final int SCHEDULER_PSYNCDAYS = 2;
	protected static final int CUSTOM_WEEKLY = 3;
	protected static final int CUSTOM_SCHEDULER_WEEKLY = 4;

	/**
	 * Listens for screen events on behalf of the activity. Screen off records the pause time and
	 * marks a pending PIN check, and screen on clears the shared paused flag.
	 */
	class CustomSyncScreenReceiver extends BroadcastReceiver {
		protected Customschedule activity;
		public CustomSyncScreenReceiver(Customschedule activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

					// onResume compares this time with the current time to decide whether the
					// screen-off lasted long enough to ask for the PIN.
					activity.pausedAtMillis = Calendar.getInstance().getTimeInMillis();
					EASSync.appPaused = true;
					activity.pinCheckPending = true;
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					EASSync.appPaused = false;
				} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					EASSync.appPaused = false;
					activity.pinCheckPending = false;
					unregisterReceiver(activity.screenReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public int xx = 0;

	/**
	 * count_dp and count_sh hold the custom day mask loaded in onCreate. temp_dcount and
	 * temp_shcount, when nonzero, take precedence over them in DirectPush, Periodic and
	 * onPrepareDialog.
	 */
	public int count_dp = 0;
	public int temp_dcount = 0;
	public int count_sh = 0;
	public int temp_shcount = 0;


	/**
	 * DAY_SELECTION signatures as loaded. onPrepareDialog preselects weekdays only when the
	 * signature equals "Custom".
	 */
	public String tempdp = "";
	public String tempsh = "";
	SyncSchedules ish = new SyncSchedules();
	public int daycountdp = 0;
	public int daycountsh = 0;
	String dp = "";
	int freq_ind = 0;

	// Hours from startTime up to endTime (exclusive), wrapping past midnight
	private static Vector range(int startTime, int endTime) {
		Vector tempvector = new Vector();

		// Example: range(9, 12) returns 9, 10, 11 and stops inside the first loop. range(22, 2)
		// finds no 2 above 22, so it returns 22, 23 and then 0, 1 from the second loop.
		tempvector.addElement(startTime);
		for (int j = startTime + 1; j < 24; j++) {
			if (j == endTime) {
				return tempvector;
			} else {
				tempvector.addElement(j);
			}

		}
		for (int i = 0; i < endTime; i++) {
			tempvector.addElement(i);
		}
		// Equal bounds cover the whole day: range(5, 5) yields 5 to 23, then 0 to 4, then 5 again,
		// which is 25 entries. range(23, 0) yields only 23.
		if (startTime == endTime) {
			tempvector.addElement(endTime);
		}
		return tempvector;
	}

	private void showAlert(String message) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.customschedule)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new EmptyDialogClickListener(this)).create().show();

	}

	private void saveSchedules(PolicySettings ph) {
		AccountSettingsDb DB = new AccountSettingsDb(context);
		try {
			String[] keys = new String[6];
			String[] values = new String[6];
			keys[0] = "START_TIME";
			keys[1] = "END_TIME";
			keys[2] = "SYNC_DAYS";
			keys[3] = "FREQUENCY";
			keys[4] = "ISACTIVE";
			keys[5] = "DAY_SELECTION";

			values[0] = String.valueOf(ph.getFrequencyType());
			values[1] = String.valueOf(ph.getFrequencyValue());
			values[2] = String.valueOf(ph.getComplexity());
			values[3] = String.valueOf(ph.getMinPassLength());
			values[4] = String.valueOf(1);
			values[5] = ph.signature;
			// Updates the existing row whose SYNC_TYPE equals the bean's name, using the same
			// field-to-column mapping as loadSyncSchedules, with ISACTIVE always written as 1.
			// RESULT_OK is set only if updateAccount does not throw.
			DB.updateAccount("DB_EAS_PERIODIC_SYNC", "SYNC_TYPE", ph.getName(), keys, values);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB.close();
		}
	}

	/**
	 * Each caller runs this after saving the schedule rows and the flags. It finishes this screen,
	 * opens ScheduledList with the summary bundle plus CUSTOMSAVE set to "true", cancels the
	 * alarm, has the scheduler reschedule, and starts PingService with START_SYNC.
	 */
	private void saveAndExit(Context context) {
		finish();
		Intent intent = new Intent(Customschedule.this, ScheduledList.class);
		Bundle extras = ish.loadScheduleSummary(context);
		extras.putString("CUSTOMSAVE", "true");
		intent.putExtras(extras);
		startActivityForResult(intent, 11);
		SyncScheduler.customClicked = true;
		SyncScheduler sc = SyncScheduler.getInstance(context, this.getApplication());
		SyncScheduler.cancelAlarm();
		sc = SyncScheduler.getInstance(context, this.getApplication());
		sc.refreshAndReschedule();
		Intent i = new Intent(context, PingService.class);
		i.setAction("START_SYNC");
		context.startService(i);
	}

	/**
	 * Handles menu item id 10, which onPrepareOptionsMenu adds. The two checkboxes decide what is
	 * saved, and the schedules are compared with each other only when both boxes are checked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 10:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			//save the changes to the corresponding eban..finish the activity and starts the Scheduledlist.
			if (dpChk.isChecked() && shChk.isChecked()) {

				//Direct_Push
				DPeban = new PolicySettings();
				DPeban = DirectPush();
				PolicySettings dp = DPeban;

				//Schedule sync
				PDeban = new PolicySettings();
				PDeban = Periodic();
				PolicySettings peban = PDeban;
				//To change the day masks into day names
				Vector dpmask = ish.dayNamesFromMask(dp.getComplexity());
				Vector skmask = ish.dayNamesFromMask(peban.getComplexity());
				// k counts day names present in both masks. Hours are compared only when at least
				// one day is shared.
				int k = 0;
				//To find the intersection day between dp,ps
				for (int i = 0; i < dpmask.size(); i++) {
					String test = dpmask.elementAt(i).toString();
					if (skmask.contains(test)) {
						k++;
					}
				}
				boolean test = false;
				if (k > 0) {
					//check for the overlapping hours
					Vector dp_hours = range(dp.getFrequencyType(), dp.getFrequencyValue());
					Vector ps_hours = range(peban.getFrequencyType(), peban.getFrequencyValue());
					for (int j = 0; j < dp_hours.size(); j++) {
						if (ps_hours.contains(dp_hours.elementAt(j))) { //The hour is already scheduled
							test = true;
							break;
						}
					}
				}
				if (test) {
					showAlert(getResources().getString(R.string.alert_overlapping_schedules));
				} else {

					TextView tvst = (TextView) findViewById(R.id.tvperiodicStarttime);
					TextView tvet = (TextView) findViewById(R.id.tvperiodicEndtime);
					TextView tvf = (TextView) findViewById(R.id.tvfrequency);
					st = tvst.getText().toString();
					et = tvet.getText().toString();
					fre = tvf.getText().toString();
					boolean test2 = true;

					// The tags, not the visible texts, hold the hour numbers. onCreate sets each
					// tag to the string form of the index used for hourLabels.
					int isttemp = Integer.parseInt(tvst.getTag().toString());
					int ietemp = Integer.parseInt(tvet.getTag().toString());
					// Unlike Periodic, this mapping turns the hour labels into hour counts (1, 2,
					// 4) so they can be compared with the hour span; the minute labels stay 15 and
					// 30.
					int intfreq = 0;
					if(fre.equals("15 Min")){
		                	intfreq = 15;
		                }else if(fre.equals("30 Min")){
		                	intfreq = 30;
		                }else if(fre.equals("1 Hr")){
		                	intfreq = 1;
		                }else if(fre.equals("2 Hrs")){
		                	intfreq = 2;
		                }else if(fre.equals("4 Hrs")){
		                     intfreq = 4;
		                }
					// differ is the end hour minus the start hour. A positive span equal to the
					// frequency value fails: start 9, end 11 with "2 Hrs" gives 2 == 2 and the
					// NotValid_Frequency alert. A span of 0, or a negative span that skips this
					// block, passes.
					int differ = ietemp - isttemp;
					String diffText = "diff.." + differ;
					String freqText = "freq.." + intfreq;

					if (differ >= 0) {
						boolean test1 = true;

						if (differ > 0) {

							if (differ == intfreq) {
								test1 = false;
							}

						} else if (differ == 0) {
							test1 = true;
						} else {
							test1 = false;
						}
						if (!test1) {
							test2 = false;
						}
					}

					// Both schedule rows are written first, then the checkbox flags, and
					// saveAndExit runs last.
					if (test2) {
						saveSchedules(DPeban);
						saveSchedules(PDeban);
						savesynchsettings();
						saveAndExit(context);

					} else {
						showAlert(getResources().getString(R.string.alert_NotValid_Frequency));
						
					}

                 }

				} else if (dpChk.isChecked()) {

					//Direct_Push
					DPeban = new PolicySettings();
					// With only one box checked, neither the overlap check nor the frequency check
					// runs, and that single schedule is saved directly.
					DPeban = DirectPush();
					PolicySettings dp = DPeban;
					saveSchedules(dp);
					savesynchsettings();
					saveAndExit(context);
					
				}
			 else if (shChk.isChecked()) {

					//Schedule sync
					PDeban = new PolicySettings();
					PDeban = Periodic();
					PolicySettings peban = PDeban;
					saveSchedules(peban);
					savesynchsettings();
					saveAndExit(context);
				
				}else if (!dpChk.isChecked() && !shChk.isChecked()) {
			        // With neither box checked, nothing is saved and the activity stays open.
			        showAlert(getResources().getString(R.string.alert_select));		
			
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

//get the edited values ,populate it into the bean and return it.
	private PolicySettings DirectPush() {
		// Builds a new DirectPush bean, also stored in DPeban, from idp and the two autosync hour
		// views.
		DPeban = new PolicySettings();
		String de_dp = "idpSelected..." + idp; 
		if (idp == 0) {
			DPeban.signature = "Every";
			DPeban.setComplexity(127);
		} else if (idp == 1) {
			DPeban.signature = "Week";
			DPeban.setComplexity(62);
		} else if (idp == 2) {
			DPeban.signature = "Custom";
			String countText = "dpdaycount..." + count_dp;
			// A nonzero temp_dcount wins, and otherwise the mask loaded in onCreate is used.
			// Example: temp_dcount 0 and count_dp 10 give complexity 10.
			if (temp_dcount == 0) {
				DPeban.setComplexity(count_dp); // Range - 0 - 127
			} else {
				DPeban.setComplexity(temp_dcount);
			}

		}
		TextView tvdpst = (TextView) findViewById(R.id.tvAutosyncStarttime);
		TextView tvdpet = (TextView) findViewById(R.id.tvAutosyncEndtime);
		st = tvdpst.getText().toString();
		et = tvdpet.getText().toString();
		// Hours come from the tags, which onCreate sets to the hour number. Integer.parseInt
		// throws if a tag is not numeric.
		int intstval = Integer.parseInt(tvdpst.getTag().toString());
		int intetval = Integer.parseInt(tvdpet.getTag().toString());
		DPeban.setFrequencyType(intstval);
		DPeban.setFrequencyValue(intetval);
		DPeban.setName("DirectPush");

		return DPeban;

	}
//get the edited values ,populate it into the bean and return it.
	private PolicySettings Periodic() {

		// Builds a new ScheduleSync bean, also stored in PDeban, from idp_ish, the periodic hour
		// views and the frequency label.
		PDeban = new PolicySettings();

		if (idp_ish == 0) {
			PDeban.signature = "Every";
			PDeban.setComplexity(127);
		} else if (idp_ish == 1) {
			PDeban.signature = "Week";
			PDeban.setComplexity(62);
		} else if (idp_ish == 2) {
			PDeban.signature = "Custom";
			if (temp_shcount == 0) {
				PDeban.setComplexity(count_sh); // Range - 0 - 127
			} else {
				PDeban.setComplexity(temp_shcount);
			}

		}
		TextView tvst = (TextView) findViewById(R.id.tvperiodicStarttime);
		TextView tvet = (TextView) findViewById(R.id.tvperiodicEndtime);
		TextView tvf = (TextView) findViewById(R.id.tvfrequency);
		st = tvst.getText().toString();
		et = tvet.getText().toString();
		fre = tvf.getText().toString();
		int intstval = Integer.parseInt(tvst.getTag().toString());
		int intetval = Integer.parseInt(tvet.getTag().toString());
		// Converts the frequency label to minutes, so "1 Hr" becomes 60 and "4 Hrs" becomes 240. A
		// label not in the list leaves 0.
		int intFreq =0;
		PDeban.setFrequencyType(intstval);
		PDeban.setFrequencyValue(intetval);
		PDeban.setName("ScheduleSync");
		
		if(fre.equals("15 Min")){
         	intFreq = 15;
         }else if(fre.equals("30 Min")){
         	intFreq = 30;
         }else if(fre.equals("1 Hr")){
         	intFreq = 60;
         }else if(fre.equals("2 Hrs")){
         	intFreq = 120;
         }else if(fre.equals("4 Hrs")){
              intFreq = 240;
         }
		
		
		// minPassLength carries the frequency in minutes, and saveSchedules writes it as
		// FREQUENCY.
		PDeban.setMinPassLength(intFreq);
		return PDeban;
	}

	private void savesynchsettings() {
		// Writes the current checkbox states as 1 or 0 into DIRECT_PUSH and PERIODIC_SYNC of
		// DB_EAS_SETTINGS, updating dpSync and pdSync to match on the way.
		AccountSettingsDb DB = new AccountSettingsDb(context);
		
		try {
			
			dpChk = (CheckBox) findViewById(R.id.Directpushcheck);
			shChk = (CheckBox) findViewById(R.id.Periodiccheck);
			if (dpChk.isChecked()) {
				dpSync = 1;
			} else {
				dpSync = 0;
			}
			if (shChk.isChecked()) {
				pdSync = 1;
			} else {
				pdSync = 0;
			}
			
			String[] keys = new String[2];
			String[] values = new String[2];
			keys[0] = "DIRECT_PUSH";
			values[0] = String.valueOf(dpSync);
			
			keys[1] = "PERIODIC_SYNC";
			values[1] = String.valueOf(pdSync);
			
			DB.upsertAccount("DB_EAS_SETTINGS", keys, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB.close();
		}
	}
	
	/**
	 * Request code 25 belongs to the PausePinEntry started in onResume. A pending device wipe
	 * closes this screen after unregistering the screen receiver; unregisterReceiver throws if the
	 * receiver is not registered, which the empty catch absorbs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.appPaused = false;
			if (PolicyManager.deviceWipePending) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
				case 25:
					if (PolicyManager.deviceWipePending) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
						}
						finish();
					}
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hours read from the stored rows in onCreate: dpst and dpet for direct push, shst and shet
	 * for the periodic schedule.
	 */
	int dpst = 0;
	int dpet = 0;
	int wpst = 0;
	int wpet = 0;
	int shst = 0;
	int shet = 0;
	/**
	 * Flags read from DB_EAS_SETTINGS, where 1 means that schedule's checkbox starts checked.
	 */
	public int dpSync = 0;
	public int pdSync = 0;
	
	/**
	 * Loads the stored data, fills the views and attaches every listener. Each value view gets
	 * readable text plus a numeric tag, and DirectPush and Periodic later read only the tags.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.appPaused = false;
		context = this;
		setContentView(R.layout.customschedule);
		Cursor c = null;
		schedules = loadSyncSchedules();
		String beansText = ".....eBean....." + schedules;

		AccountSettingsDb DB = new AccountSettingsDb(context);
		try {
			// Only the first settings row is read. If it is missing or the query fails, the
			// exception is caught, dpSync and pdSync stay 0, and both boxes start unchecked.
			c = DB.queryAccount("DB_EAS_SETTINGS");
			c.moveToFirst();
			dpSync = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
			pdSync = c.getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC"));
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB.close();
		}

		DPeban = new PolicySettings();
		DPeban = finddp();
		String eban = "beandp..." + DPeban.getName();
		dpst = DPeban.getFrequencyType();
		dpet = DPeban.getFrequencyValue();
		eban = "dpstime..." + dpst;
		eban = "dpetime..." + dpet;
		eban = "days..." + DPeban.getComplexity();
		daycountdp = DPeban.getComplexity();
		tempdp = DPeban.signature;
		// The signature selects the day preset: "Every" is index 0, "Week" is 1, and anything else
		// is treated as Custom, with the stored mask kept in count_dp.
		if (DPeban.signature.equals("Every")) {
			dp = "Every Day";
			idp = 0;
		} else if (DPeban.signature.equals("Week")) {
			dp = "Week Days";
			idp = 1;
		} else {
			dp = "Custom";
			idp = 2;
			count_dp = DPeban.getComplexity();
			eban = "dpdaycount..." + count_dp;
		}
		eban = "idpSelected..." + idp;
		Button syncdps = (Button) findViewById(R.id.dpsyncdaysbutton);
		syncdps.setText(dp);
		
		TextView timedpst = (TextView) findViewById(R.id.tvAutosyncStarttime);
		timedpst.setTag(String.valueOf(dpst));
		// hourLabels is indexed by hour, 0 to 23. A stored hour outside that range would throw here.
		timedpst.setText(hourLabels[dpst]);
		TextView timedpet = (TextView) findViewById(R.id.tvAutosyncEndtime);
		timedpet.setTag(String.valueOf(dpet));
		timedpet.setText(hourLabels[dpet]);
		
		Button incdpst = (Button) findViewById(R.id.btnIncAutosyncStarttime);
		Button decdpst = (Button) findViewById(R.id.btnDecAutosyncStarttime);
		
		Button incdpet = (Button) findViewById(R.id.btnIncdpEndtime);
		Button decdpet = (Button) findViewById(R.id.btnDecdpEndtime);
		
		TextView tdp = (TextView) findViewById(R.id.TextView01);
		TextView tdpst = (TextView) findViewById(R.id.dpstimeHeading);
		
		TextView tdpet = (TextView) findViewById(R.id.dpEndtimeheading);
		TextView etextdp = (TextView) findViewById(R.id.tvAutosyncStarttime);
		TextView endtextdp = (TextView) findViewById(R.id.tvAutosyncEndtime);
		 dpChk = (CheckBox) findViewById(R.id.Directpushcheck);
		
		if (dpSync == 1) {
			dpChk.setChecked(true);
		}
		// The checkbox listener is handed the day button, the four hour buttons and the
		// direct-push labels and time views.
		dpChk.setOnClickListener(new DirectPushCheckListener(this,syncdps, incdpst, decdpst, incdpet, decdpet, tdp, tdpst, tdpet, etextdp, endtextdp));

		
		
		
		PDeban = new PolicySettings();
		PDeban = findperiodic();
		eban = "beansh..." + PDeban.getName();
		shst = PDeban.getFrequencyType();
		shet = PDeban.getFrequencyValue();
		splt =  PDeban.getMinPassLength();
		// The stored frequency in minutes maps back to an index into frequencyLabels. A value not in the
		// list leaves index 0, which is "15 Min".
		if(splt == 15){
			freq_ind = 0;
		}else if(splt == 30){
			freq_ind = 1;
		}else if(splt == 60){
			freq_ind = 2;
		}else if(splt == 120){
			freq_ind = 3;
		}else if(splt == 240){
			freq_ind = 4;
		}
		daycountsh = PDeban.getComplexity();
		tempsh = PDeban.signature;
		if (PDeban.signature.equals("Every")) {
			sh = "Every Day";
			idp_ish = 0;
		} else if (PDeban.signature.equals("Week")) {
			sh = "Week Days";
			idp_ish = 1;
		} else {
			sh = "Custom";
			idp_ish = 2;
			count_sh = PDeban.getComplexity();

		}

		Button syncishdp = (Button) findViewById(R.id.periodicsyncdays);
		syncishdp.setText(sh);
		TextView st_sh = (TextView) findViewById(R.id.tvperiodicStarttime);
		st_sh.setTag(String.valueOf(shst));
		st_sh.setText(hourLabels[shst]);
		TextView et_sh = (TextView) findViewById(R.id.tvperiodicEndtime);
		et_sh.setTag(String.valueOf(shet));
		et_sh.setText(hourLabels[shet]);
		
		TextView freq = (TextView) findViewById(R.id.tvfrequency);
		// Unlike the hour views, this tag holds the frequencyLabels index, not minutes.
		freq.setTag(String.valueOf(freq_ind));
		freq.setText(frequencyLabels[freq_ind]);
		
		

		Button incshst = (Button) findViewById(R.id.btnIncPeriodicStarttime);
		Button decshst = (Button) findViewById(R.id.btnDecPeriodicStarttime);
		
		Button incshet = (Button) findViewById(R.id.btnIncshEndtime);
		Button decshet = (Button) findViewById(R.id.btnDecPeriodicEndtime);
		
		Button incsfr = (Button) findViewById(R.id.btnIncfrequency);
		Button decsfr = (Button) findViewById(R.id.btnDecfrequency);
		
		TextView tsh_st = (TextView) findViewById(R.id.shstimeheading);
		TextView tsh_et = (TextView) findViewById(R.id.shendtimeheading);
		
		TextView tfr = (TextView) findViewById(R.id.frequencyheading);
		
		TextView etext = (TextView) findViewById(R.id.tvperiodicStarttime);
		TextView endtext = (TextView) findViewById(R.id.tvperiodicEndtime);
		TextView endtextfr = (TextView) findViewById(R.id.tvfrequency);
		
		shChk = (CheckBox) findViewById(R.id.Periodiccheck);
		if (pdSync == 1) {
			shChk.setChecked(true);
		}
		shChk.setOnClickListener(new PeriodicCheckListener(this,syncishdp, incshst, decshst, incshet, decshet, incsfr, decsfr, tsh_st, tsh_et, tfr, etext, endtext, endtextfr));
		
		
		// Each day button and each step button gets its own listener object, bound to this
		// activity and, for the step buttons, to the text view it changes.
		syncdps.setOnClickListener(new SyncDaysPickerOpenListener(this));

		syncishdp.setOnClickListener(new PeriodicDaysPickerOpenListener(this));

		incdpst.setOnClickListener(new NextCustomHourClickListener(this, timedpst));
		decdpst.setOnClickListener(new PreviousValueListener(this, timedpst));
		
		incdpet.setOnClickListener(new NextValueListener(this, timedpet));
		decdpet.setOnClickListener(new PreviousValueTwinListener(this, timedpet));

		incshst.setOnClickListener(new NextCustomStartHourClickListener(this, st_sh));
		decshst.setOnClickListener(new PreviousCustomStartHourClickListener(this,st_sh));

		incshet.setOnClickListener(new NextCustomEndHourClickListener(this, et_sh));
		decshet.setOnClickListener(new PreviousCustomEndHourClickListener(this,et_sh));

		incsfr.setOnClickListener(new NextCustomFrequencyClickListener(this, freq));
		decsfr.setOnClickListener(new PreviousCustomFrequencyClickListener(this,freq));
	
	}
	
	/**
	 * These are managed dialogs: Android builds each id once here and calls onPrepareDialog before
	 * every showing, which is where the current selections are applied. The weekday pickers are
	 * created with no items checked.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {

		case (DIRECTPUSHPSYNCDAYS):
			String eban = "onCreateDialog DIRECTPUSHPSYNCDAYS..........." + idp;
			builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.syncdays)
					.setSingleChoiceItems(R.array.syncdays, idp,
							new SyncDaysSelectionListener(this))
					.setPositiveButton(R.string.ok_button,
							new SyncDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button,
							new SyncDaysPresetListener(this)).create();
			break;
			
		case (SCHEDULER_PSYNCDAYS):
			builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.syncdays)
					.setSingleChoiceItems(R.array.syncdays, idp_ish,
							new PeriodicDaysSelectionListener(this))
					.setPositiveButton(R.string.ok_button,
							new PeriodicDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button,
							new PeriodicDaysPresetListener(this)).create();
			break;

		case (CUSTOM_WEEKLY):
			builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.choose_days)
					.setMultiChoiceItems(R.array.Days, null,
							new SyncWeekDayChoiceListener(this))
					.setPositiveButton(R.string.ok_button,
							new CustomSyncDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button,
							new SyncDaysResetListener(this)).create();
			break;
			
		case (CUSTOM_SCHEDULER_WEEKLY):
			builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.choose_days)
					.setMultiChoiceItems(R.array.Days, null,
							new PeriodicWeekDayChoiceListener(this))
					.setPositiveButton(R.string.ok_button,
							new CustomPeriodicDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button,
							new PeriodicDaysResetListener(this)).create();
			break;

		}
		return dialog;

	}
	
	/**
	 * Set in onPause from isFinishing and read in onDestroy.
	 */
	private boolean finishing;



	@Override
	protected void onDestroy() {
		// isLocked is reset only when the last onPause did not see the activity finishing.
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		super.onDestroy();

	}

	/**
	 * Created with the activity and registered in onResume for screen on and screen off. Several
	 * paths unregister it inside a try block because a second unregister throws.
	 */
	BroadcastReceiver screenReceiver = new CustomSyncScreenReceiver(this);
	/**
	 * Time of the last pause or screen-off in milliseconds, which onResume subtracts from the
	 * current time.
	 */
	long pausedAtMillis = 0;
	/**
	 * Set on screen off and cleared by onResume. It selects the screen-off branch of the PIN
	 * check.
	 */
	boolean pinCheckPending = false;
   @Override
	protected void onResume() {
		super.onResume();
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenFilter);
		screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);
		if (EASSync.appPaused) {
			EASSync.appPaused = false;
			long storedTimeMillis = 0;
			Calendar now = null;
			AccountSettingsDb DB = new AccountSettingsDb(context);
			try {
				// get the stored value....
				Cursor c = DB.queryAccount("DB_EAS_ACCOUNT");
				c.moveToFirst();
				String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				int chkTime = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
				// Timeout in ms: a positive INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5"
				// and seconds otherwise, so 5 gives 300000 or 5000. Otherwise a REMEMBER_PIN of 1,
				// 3 or 5 counts minutes, so 3 gives 180000. Any other case leaves 0.
				if (inTime > 0) {
					if (serverType.equals("2.5")) {
						storedTimeMillis = inTime * 60 * 1000;
					} else {
						storedTimeMillis = inTime * 1000;
					}
				} else {
					if (chkTime == 1 || chkTime == 3 || chkTime == 5) {
						storedTimeMillis = chkTime * 60 * 1000;
					}
				}
				c.close();
				now = Calendar.getInstance();
				long diffTime = 0;
				diffTime = (now.getTimeInMillis()) - pausedAtMillis;
				// After a screen-off, the PIN is asked for if a positive INACTIVE_TIME has
				// elapsed, or if INACTIVE_TIME is -1 and a REMEMBER_PIN of 1, 3 or 5 minutes has
				// elapsed.
				if (pinCheckPending) {
					pinCheckPending = false;
					if (inTime > 0 && diffTime >= storedTimeMillis) {
						EASSync.pinRequested = true;
						// The wipe threshold defaults to 3 only while it is still unset (-1), so
						// an existing count is kept.
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinCaller = 1;
						Intent j = new Intent(this, PausePinEntry.class);
						startActivityForResult(j, 25);
					} else if (inTime == -1 && diffTime >= storedTimeMillis && (chkTime == 1 || chkTime == 3 || chkTime == 5)) {
						EASSync.pinRequested = true;
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinCaller = 1;
						Intent j = new Intent(this, PausePinEntry.class);
						startActivityForResult(j, 25);
					}
				} else {
					// After an ordinary pause: REMEMBER_PIN 0 asks every time, 24 asks when
					// LAST_LOGIN differs from today's day of month as a string such as "14", and
					// 1, 3 or 5 ask once the timeout has elapsed. That timeout comes from
					// INACTIVE_TIME when it is positive.
					if (chkTime == 0) {
						EASSync.pinRequested = true;
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinCaller = 1;
						Intent j = new Intent(this, PausePinEntry.class);
						startActivityForResult(j, 25);
					} else if (chkTime == 24) {
						String now_date = String.valueOf(now.get(Calendar.DATE));
						if (!lastLogin.equals(now_date)) {
							EASSync.pinRequested = true;
							if (EASSync.deviceWipeThreshold == -1) {
								EASSync.deviceWipeThreshold = 3;
							}
							EASSync.pinCaller = 1;
							Intent j = new Intent(this, PausePinEntry.class);
							startActivityForResult(j, 25);
						}
					} else if (diffTime >= storedTimeMillis && (chkTime == 1 || chkTime == 3 || chkTime == 5)) {
						EASSync.pinRequested = true;
						if (EASSync.deviceWipeThreshold == -1) {
							EASSync.deviceWipeThreshold = 3;
						}
						EASSync.pinCaller = 1;
						Intent j = new Intent(this, PausePinEntry.class);
						startActivityForResult(j, 25);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DB.close();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception ex) {
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		EASSync.appPaused = true;
		Calendar j = Calendar.getInstance();
		Date k = j.getTime();
		j.setTime(k);
		pausedAtMillis = j.getTimeInMillis();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		ListView list;
		switch (id) {

		case (DIRECTPUSHPSYNCDAYS):
			String idpText = "preparedailog..........::" + idp;
			AlertDialog a = (AlertDialog) dialog;
			list = a.getListView();
			String countText = "count..........::" + list.getCount();
			// Positions 0 to 2 are set explicitly, and then idp is checked again; for an idp
			// outside 0 to 2, only that last call applies.
			if (idp == 0) {
				list.setItemChecked(0, true);
				list.setItemChecked(1, false);
				list.setItemChecked(2, false);
			} else if (idp == 1) {
				list.setItemChecked(0, false);
				list.setItemChecked(1, true);
				list.setItemChecked(2, false);
			} else if (idp == 2) {
				list.setItemChecked(0, false);
				list.setItemChecked(1, false);
				list.setItemChecked(2, true);
			}
			list.setItemChecked(idp, true);

			break;

		case (SCHEDULER_PSYNCDAYS):
			String ishText = "preparedailog..........::" + idp_ish;
			AlertDialog i = (AlertDialog) dialog;
			list = i.getListView();
			if (idp_ish == 0) {
				list.setItemChecked(0, true);
				list.setItemChecked(1, false);
				list.setItemChecked(2, false);
			} else if (idp_ish == 1) {
				list.setItemChecked(0, false);
				list.setItemChecked(1, true);
				list.setItemChecked(2, false);
			} else if (idp_ish == 2) {
				list.setItemChecked(0, false);
				list.setItemChecked(1, false);
				list.setItemChecked(2, true);
			}
			list.setItemChecked(idp_ish, true);
			break;

			
		case (CUSTOM_WEEKLY):
			AlertDialog b = (AlertDialog) dialog;
			list = b.getListView();
			String dpCountText = "dpdaycount@@@@@@@@::" + count_dp;
			String dpOkCountText = "dpokdaycount@@@@@@@@::" + temp_dcount;
			// Weekdays are preselected only for a "Custom" signature. The pending mask is used
			// when it is nonzero and differs from count_dp, and otherwise the loaded one. In any
			// other case sel_Days keeps its previous value, which is null until first set.
			if (tempdp.equals("Custom")) {
				if (temp_dcount == 0 || temp_dcount == count_dp) {
					sel_Days = ish.dayNamesFromMask(count_dp);
				} else {
					sel_Days = ish.dayNamesFromMask(temp_dcount);
				}

			}
			String dpDaysText = "dpSelectedDay::" + sel_Days;
			if (sel_Days != null) {
				// Day names map to positions 0 (Sun) through 6 (Sat) of R.array.Days. Items are
				// only checked here and never cleared.
				for (int j = 0; j < sel_Days.size(); j++) {
					String day = sel_Days.elementAt(j).toString();
					if (day.equals("Sun")) {
						list.setItemChecked(0, true);
					} else if (day.equals("Mon")) {
						list.setItemChecked(1, true);
					} else if (day.equals("Tue")) {
						list.setItemChecked(2, true);
						
					} else if (day.equals("Wed")) {
						list.setItemChecked(3, true);
					} else if (day.equals("Thu")) {
						list.setItemChecked(4, true);
						
					} else if (day.equals("Fri")) {
						list.setItemChecked(5, true);
					} else if (day.equals("Sat")) {
						list.setItemChecked(6, true);
					}

				}
			}
			break;

		case (CUSTOM_SCHEDULER_WEEKLY):
			AlertDialog c = (AlertDialog) dialog;
			list = c.getListView();
			String shCountText = "shdaycount@@@@@@@@::" + count_sh;
			String shOkCountText = "shokdaycount@@@@@@@@::" + temp_shcount;

			String shDayText = "shday@@@@@@@@::" + tempsh;
			// Same preselection as the direct-push picker, using tempsh, count_sh, temp_shcount
			// and sh_Days.
			if (tempsh.equals("Custom")) {
				if (temp_shcount == 0 || temp_shcount == count_sh) {
					sh_Days = ish.dayNamesFromMask(count_sh);
				} else {
					sh_Days = ish.dayNamesFromMask(temp_shcount);
				}

			}
			String shDaysText = "shSelectedDay::" + sh_Days;
			if (sh_Days != null) {
				for (int j = 0; j < sh_Days.size(); j++) {
					String day = sh_Days.elementAt(j).toString();
					if (day.equals("Sun")) {
						list.setItemChecked(0, true);
					} else if (day.equals("Mon")) {
						list.setItemChecked(1, true);
					} else if (day.equals("Tue")) {
						list.setItemChecked(2, true);
					} else if (day.equals("Wed")) {
						list.setItemChecked(3, true);
					} else if (day.equals("Thu")) {
						list.setItemChecked(4, true);
					} else if (day.equals("Fri")) {
						list.setItemChecked(5, true);
					} else if (day.equals("Sat")) {
						list.setItemChecked(6, true);
					}

				}
			}
			break;

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt before each showing, so it holds exactly one item, id 10, which
		// onOptionsItemSelected handles.
		menu.clear();
		menu.add(0, 10, 0, R.string.updatesync).setIcon(android.R.drawable.ic_menu_add);
		return super.onPrepareOptionsMenu(menu);
	}


}
