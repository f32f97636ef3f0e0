/*
 * Lets the user edit one autosync schedule (start hour, end hour and, on the scheduled-sync tab, a
 * frequency) and writes it to the DB_EAS_PERIODIC_SYNC table. onCreate reads the DIRECT_PUSH and
 * PERIODIC_SYNC flags and the intent extras, then fills three TextViews: each view's tag holds an
 * index and its text holds the matching label. Button listeners are bound to those views.
 * confirmToggle uses AutoSyncSettings.currentTabTag and the stored flags to either show a
 * confirmation dialog or call addSchedule or saveSchedule directly and then finishToScheduledList.
 * onPause records whether the activity is finishing, and onDestroy reads that flag to decide about
 * SyncSchedules.isLocked.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.PolicySettings;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.R;

/**
 * Autosync Time Settings
 */
public class AutosyncTimeSettings extends Activity 
{
	/**
	 * Set to this at the start of onCreate; every AccountSettingsDb built in this class is created
	 * from it.
	 */
	Context context;

	/**
	 * Used only in finishToScheduledList to build the extras passed to ScheduledList.
	 */
	SyncSchedules settings = new SyncSchedules();

	/**
	 * Indexed by hour of day, 0 to 23; a time view's tag holds this index and its text the label,
	 * so tag "9" goes with "9 AM".
	 */
	final String[] hourLabels = { "12 AM", "1 AM", "2 AM", "3 AM", "4 AM",
			"5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM", "12 PM",
			"1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM",
			"9 PM", "10 PM", "11 PM", };

	/**
	 * Indexed 0 to 4. saveSchedule and addSchedule turn these labels into 15, 30, 60, 120 or 240
	 * minutes, but isValidRange turns the hour labels into 1, 2 or 4.
	 */
	final String[] frequencyLabels = { "15 Min", "30 Min", "1 Hr", "2 Hrs",
			"4 Hrs", };
	Button btnDecEnd;
	Button btnIncFreq;
	Button btnSet;
	/**
	 * These three strings are overwritten with the view texts by saveSchedule, addSchedule and
	 * isValidRange.
	 */
	String startTime = null;
	String endTime = null;
	String frequency = null;
	int iStartTime = 0;
	int iEndTime = 0;
	int allDaysCount = 1;
	/**
	 * 127 sets the low seven bits and 62 sets bits 1 to 5; these are chosen for "Every" and
	 * "Week". When no branch matches, the value from the previous assignment is kept, starting at
	 * 0.
	 */
	int iDaysMask = 0;

	String mSyncType = "";
	public static PolicySettings dbHelpers[] = null;
	private boolean finishing; // set if finish() is called
	public String allDaysS[] = new String[1];
	public String allDaysI[] = new String[1];

	/**
	 * Lower-case radio key ("every", "week", "custom") from the SELECTEDRADIO extra; when it is
	 * empty, saveSchedule falls back to the capitalised dbDay from DBDAY.
	 */
	String selectedrad = "";
	String dbDay = "";
	/**
	 * Day mask for the custom choice, taken from the CUSTOMDAY extra.
	 */
	int CUSTOMCOUNT = 0;
	/**
	 * freq is minutes from the FREQUENCY extra and freqindex indexes frequencyLabels; freqindex
	 * stays 0 ("15 Min") when freq is not one of the five values.
	 */
	int freq = 0;
	int freqindex = 0;
	/**
	 * Copy of the STIME extra; confirmToggle treats -1 as a new schedule (addSchedule) and any
	 * other value as an edit (saveSchedule).
	 */
	int dstartime = 0;
	/**
	 * Flags read from the first DB_EAS_SETTINGS row in onCreate; onCreate compares them with 1 and
	 * 0.
	 */
	public int iDP = 0;
	public int iSH = 0;

	/**
	 * Static, so it is shared by all instances; confirmToggle sets it to 1 on the scheduled-sync
	 * tab or 2 otherwise, just before the turn-off dialog is shown.
	 */
	public static int dialogType = 0;

	/**
	 * Returns the flag of the opposite mode: DIRECT_PUSH for "ScheduleSync" and PERIODIC_SYNC for
	 * "DirectPush". Any other type, or any exception while reading, gives 0.
	 */
	private int getSyncFlag(String type) {
		int syncFlag = 0;
		AccountSettingsDb dbHelper = new AccountSettingsDb(this.context);
		try {
			Cursor c = dbHelper.queryAccount("DB_EAS_SETTINGS");
			// Only the first row is read. On an empty cursor getInt throws, the catch prints it
			// and 0 is returned.
			c.moveToFirst();
			if (type.equals("ScheduleSync")) {
				syncFlag = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
			} else if (type.equals("DirectPush")) {
				syncFlag = c.getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return syncFlag;
	}

	/**
	 * Returns true only when both DIRECT_PUSH and PERIODIC_SYNC are 0 in the first settings row;
	 * any exception leaves it false.
	 */
	private boolean isSyncOff() {
		boolean syncOff = false;
		AccountSettingsDb dbHelper = new AccountSettingsDb(this.context);
		try {
			Cursor c = dbHelper.queryAccount("DB_EAS_SETTINGS");
			c.moveToFirst();
			int directPush = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
			int periodicSync = c.getInt(c
					.getColumnIndexOrThrow("PERIODIC_SYNC"));
			c.close();
			if (directPush == 0 && periodicSync == 0) {
				syncOff = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return syncOff;
	}

	final public void confirmToggle() {
		AccountSettingsDb dbHelper = new AccountSettingsDb(this.context);
		try {
			String type;
			int pushOn;
			String dialogMessage;

			// Select the sync type
			if (AutoSyncSettings.currentTabTag
					.equalsIgnoreCase("tab_SYNC")) {
				type = "ScheduleSync";
			} else {
				type = "DirectPush";
			}
			if (AutoSyncSettings.currentTabTag
					.equalsIgnoreCase("tab_SYNC")) {
				pushOn = getSyncFlag(type);
				dialogType = 1;
				dialogMessage = "Direct Push will be turned OFF, Proceed?";
			} else {
				pushOn = getSyncFlag(type);
				dialogType = 2;
				dialogMessage = "Periodic Sync will be turned OFF, Proceed?";
			}

			// dbHelper is closed in the finally block below as soon as the dialog is shown, so the
			// listeners get a helper of their own and close it once they have written.
			if (pushOn == 1) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.Alert)
						.setMessage(dialogMessage)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok,
								new AutosyncTimeConfirmListener(this, new AccountSettingsDb(this.context)))
						.setNegativeButton(R.string.cancel_button,
								new AutosyncTimeNoopListener(this)).create().show();

			} else {
				// isOn holds isSyncOff, so it is true when both modes are off and the user is
				// asked to turn the current mode on.
				boolean isOn = isSyncOff();
				if (isOn == true) {
					String dialogMsg1;
					if (AutoSyncSettings.currentTabTag
							.equalsIgnoreCase("tab_SYNC")) {
						dialogMsg1 = "Periodic Sync will be turned ON, Proceed?";
					} else {
						dialogMsg1 = "Direct Push will be turned ON, Proceed?";
					}
					new AlertDialog.Builder(this)
							.setTitle(R.string.Alert)
							.setMessage(dialogMsg1)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok,
									new AutosyncTimeSaveListener(this, new AccountSettingsDb(this.context)))
							.setNegativeButton(R.string.cancel_button,
									new AutosyncTimeCancelListener(this)).create().show();

				} else {
					// Reached when the other mode is off and the two modes are not both off.
					// Example: on tab_SYNC with DIRECT_PUSH 0 and PERIODIC_SYNC 1, pushOn is 0 and
					// isSyncOff is false, so the row is written without a dialog.
					if (this.dstartime == -1) {
						addSchedule();
					} else {
						saveSchedule();
					}
					finishToScheduledList(context);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Closes this screen, opens ScheduledList with request code 11 and a summary from settings,
	 * then cancels the alarm and calls refreshAndReschedule, so scheduling runs after the write.
	 */
	public final void finishToScheduledList(Context context) {
		// to return to ScheduledList
		finish();
		Intent intent = new Intent(this, ScheduledList.class);
		intent.putExtras(settings.loadScheduleSummary(context));
		startActivityForResult(intent, 11);
		SyncScheduler.getInstance(
				context,
				getApplication());

		SyncScheduler.cancelAlarm();
		SyncScheduler.getInstance(context,
				getApplication()).refreshAndReschedule();
	}

	/**
	 * Show a dialog with just an "OK" button (and Title/text)
	 * 
	 * @param message
	 */
	final void showErrorDialog(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.title_account_setup)
				.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new SyncSettingsDialogDismissListener(this)).create()
				.show();
	}

	/**
	 * Updates the existing DB_EAS_PERIODIC_SYNC row whose SYNC_TYPE equals mSyncType. It reads the
	 * hours from the view tags and sets RESULT_OK only after the update call returns.
	 */
	public final void saveSchedule() {

		AccountSettingsDb dbHelper = new AccountSettingsDb(this.context);
		try {
			int stime = 0;
			int etime = 0;
			int frequency = 0;
			String DAY_SELECTION = "";
			TextView txtview = (TextView) findViewById(R.id.tvAutosyncStarttime);
			TextView txtview1 = (TextView) findViewById(R.id.tvAutosyncEndtime);
			TextView txtview2 = (TextView) findViewById(R.id.tvFrequency);

			startTime = txtview.getText().toString();
			endTime = txtview1.getText().toString();
			// The local int frequency hides the field, so this.frequency is used to store the
			// label string.
			this.frequency = txtview2.getText().toString();
			String frequency1 = this.frequency;

			// The tags hold hour indexes set by onCreate. A non-numeric tag makes parseInt throw;
			// the catch below prints it and nothing is written.
			stime = Integer.parseInt(txtview.getTag().toString());
			etime = Integer.parseInt(txtview1.getTag().toString());
			// Frequency is converted only when mSyncType is "ScheduleSync"; direct-push rows store
			// 0.
			if (mSyncType.equals("ScheduleSync")) {
				if (frequency1.equals("15 Min")) {
					frequency = 15;
				} else {
					if (frequency1.equals("30 Min")) {
						frequency = 30;
					} else {
						if (frequency1.equals("1 Hr")) {
							frequency = 60;
						} else {
							if (frequency1.equals("2 Hrs")) {
								frequency = 120;
							} else {
								if (frequency1.equals("4 Hrs")) {
									frequency = 240;
								} else {
									frequency = 0;
								}
							}
						}
					}
				}

			}

			// With an empty selectedrad the stored dbDay decides. For example, dbDay "Week" gives
			// DAY_SELECTION "Week" and iDaysMask 62, and an unknown dbDay gives "Every".
			if (selectedrad.equals("")) {
				if (dbDay.equals("Every")) {
					DAY_SELECTION = "Every";
				} else if (dbDay.equals("Week")) {
					DAY_SELECTION = "Week";
				} else if (dbDay.equals("Custom")) {
					DAY_SELECTION = "Custom";
				} else {
					DAY_SELECTION = "Every";
				}
			} else {
				if (selectedrad.equals("every")) {
					DAY_SELECTION = "Every";
				} else if (selectedrad.equals("week")) {
					DAY_SELECTION = "Week";
				} else if (selectedrad.equals("custom")
						|| selectedrad.equals("")) {
					DAY_SELECTION = "Custom";
				} else {
					DAY_SELECTION = "Every";
				}
			}
			String selArrayColumnName[] = new String[] { "START_TIME",
					"END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE",
					"DAY_SELECTION" };
			String selArray[] = new String[6];
			if (selectedrad.equals("")) {
				if (dbDay.equals("Every")) {
					iDaysMask = 127;
				} else if (dbDay.equals("Week")) {
					iDaysMask = 62;
				} else if (dbDay.equals("Custom")) {
					iDaysMask = CUSTOMCOUNT;
				}
			} else {
				if (selectedrad.equals("every")) {
					iDaysMask = 127;
				} else if (selectedrad.equals("week")) {
					iDaysMask = 62;
				} else if (selectedrad.equals("custom")) {
					iDaysMask = CUSTOMCOUNT;
				}
			}

			selArray[0] = String.valueOf(stime);
			selArray[1] = String.valueOf(etime);
			selArray[2] = String.valueOf(iDaysMask);
			selArray[3] = String.valueOf(frequency);
			// ISACTIVE is always written as 1.
			selArray[4] = String.valueOf(1);
			selArray[5] = DAY_SELECTION;

			// Update the database
			dbHelper.updateAccount("DB_EAS_PERIODIC_SYNC", "SYNC_TYPE",
					mSyncType, selArrayColumnName, selArray);
			setResult(RESULT_OK);
		} catch (Exception ne) {
			ne.printStackTrace();
		} finally {
			dbHelper.close();
		}

	}

	/**
	 * Inserts a new DB_EAS_PERIODIC_SYNC row. Unlike saveSchedule, the sync type and the frequency
	 * conversion follow the current tab rather than mSyncType, and RESULT_OK is not set.
	 */
	public final void addSchedule() {
		AccountSettingsDb dbHelper = new AccountSettingsDb(this.context);
		try {
			int stime = 0;
			int etime = 0;
			int frequency = 0;
			String DAY_SELECTION = "";
			TextView txtview = (TextView) findViewById(R.id.tvAutosyncStarttime);
			TextView txtview1 = (TextView) findViewById(R.id.tvAutosyncEndtime);
			TextView txtview2 = (TextView) findViewById(R.id.tvFrequency);

			startTime = txtview.getText().toString();
			endTime = txtview1.getText().toString();
			frequency = 0;
			this.frequency = txtview2.getText().toString();
			String frequency1 = this.frequency;
			stime = Integer.parseInt(txtview.getTag().toString());
			etime = Integer.parseInt(txtview1.getTag().toString());
			if (AutoSyncSettings.currentTabTag
					.equalsIgnoreCase("tab_SYNC")) {

				if (frequency1.equals("15 Min")) {
					frequency = 15;
				} else {
					if (frequency1.equals("30 Min")) {
						frequency = 30;
					} else {
						if (frequency1.equals("1 Hr")) {
							frequency = 60;
						} else {
							if (frequency1.equals("2 Hrs")) {
								frequency = 120;
							} else {
								if (frequency1.equals("4 Hrs")) {
									frequency = 240;
								} else {
									frequency = 0;
								}
							}
						}
					}
				}

			}
			// An empty or "custom" key gives "Custom" and any unknown key gives "Every"; the mask
			// below changes only for the three known keys.
			if (selectedrad.equals("every")) {
				DAY_SELECTION = "Every";
			} else if (selectedrad.equals("week")) {
				DAY_SELECTION = "Week";
			} else if (selectedrad.equals("custom")) {
				DAY_SELECTION = "Custom";
			} else if (selectedrad.equals("")) {
				DAY_SELECTION = "Custom";
			} else {
				DAY_SELECTION = "Every";
			}
			if (selectedrad.equals("every")) {
				iDaysMask = 127;
			} else if (selectedrad.equals("week")) {
				iDaysMask = 62;
			} else if (selectedrad.equals("custom")) {
				iDaysMask = CUSTOMCOUNT;
			}
			// Update the database
			String syncType = "";
			if (AutoSyncSettings.currentTabTag
					.equalsIgnoreCase("tab_SYNC")) {
				syncType = "ScheduleSync";
			} else {
				syncType = "DirectPush";
			}

			String arrayColumnName[] = new String[] { "SYNC_TYPE", "START_TIME",
					"END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE",
					"DAY_SELECTION" };
			String arrayData[] = new String[7];
			arrayData[0] = syncType;
			arrayData[1] = String.valueOf(stime);
			arrayData[2] = String.valueOf(etime);
			arrayData[3] = String.valueOf(iDaysMask);
			arrayData[4] = String.valueOf(frequency);
			arrayData[5] = String.valueOf(1);
			arrayData[6] = DAY_SELECTION;

			dbHelper.insertRow("DB_EAS_PERIODIC_SYNC", arrayColumnName,
					arrayData);

		} catch (Exception ae) {
			ae.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Check the selected start time, end time and frequency against each other
	 */
	public final boolean isValidRange() {
		boolean notValid = true;

		int stime = 0;
		int etime = 0;
		int freq = 0;

		TextView txtview = (TextView) findViewById(R.id.tvAutosyncStarttime);
		TextView txtview1 = (TextView) findViewById(R.id.tvAutosyncEndtime);
		TextView txtview2 = (TextView) findViewById(R.id.tvFrequency);

		startTime = txtview.getText().toString();
		endTime = txtview1.getText().toString();
		frequency = txtview2.getText().toString();

		stime = Integer.parseInt(txtview.getTag().toString());
		etime = Integer.parseInt(txtview1.getTag().toString());

		if (frequency.equals("15 Min")) {
			freq = 15;
		} else {
			if (frequency.equals("30 Min")) {
				freq = 30;
			} else {
				if (frequency.equals("1 Hr")) {
					freq = 1;
				} else {
					if (frequency.equals("2 Hrs")) {
						freq = 2;
					} else {
						if (frequency.equals("4 Hrs")) {
							freq = 4;
						} else {
							freq = 0;
						}
					}
				}
			}
		}
		int diff = etime - stime;
		if ((diff >= 0)) {
			if (diff > 0) {
				if (diff == freq) {
					notValid = false;
				}
			} else {
				if (diff == 0) {
					notValid = true;
				} else {
					notValid = false;
				}
			}
		}
		return notValid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before any helper is built, because the other methods pass it to
		// AccountSettingsDb.
		context = this;
		AccountSettingsDb dbHelper = new AccountSettingsDb(this);

		try {

			setContentView(R.layout.autosync_timesetting);
			TextView lblautoSyncTimeSetting = (TextView) findViewById(R.id.lblAutosyncTimeSettings);
			btnDecEnd = (Button) findViewById(R.id.btnDecAutosyncEndtime);
			btnSet = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
			btnIncFreq = (Button) findViewById(R.id.btnIncFrequency);

			// Adjust the title and the focus order for the selected tab
			if (AutoSyncSettings.currentTabTag == "tab_DP") {
				lblautoSyncTimeSetting.setText(R.string.autosync_directpush);

				btnDecEnd.setNextFocusDownId(R.id.btnSetAutosyncTimeSetting);
				btnSet.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
			} else if (AutoSyncSettings.currentTabTag == "tab_SYNC") {
				lblautoSyncTimeSetting.setText(R.string.autosync_scheduledsync);
				btnIncFreq.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
			}

			// iDP and iSH come from the first settings row; if reading fails, the catch skips the
			// rest of onCreate, including the listeners.
			Cursor c = dbHelper.queryAccount("DB_EAS_SETTINGS");
			c.moveToFirst();
			iDP = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
			iSH = c.getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC"));
			c.close();

			// Retrieve the data passed to this intent
			Intent intent = getIntent();
			Bundle savedStates = intent.getExtras();
			dstartime = savedStates.getInt("STIME");
			iStartTime = savedStates.getInt("STIME");
			iEndTime = savedStates.getInt("ETIME");
			allDaysCount = savedStates.getInt("ALLDAYCOUNT");
			mSyncType = savedStates.getString("SYNCTYPE");
			selectedrad = savedStates.getString("SELECTEDRADIO");
			dbDay = savedStates.getString("DBDAY");
			CUSTOMCOUNT = savedStates.getInt("CUSTOMDAY");
			freq = savedStates.getInt("FREQUENCY");
			LinearLayout LnrFreq = (LinearLayout) findViewById(R.id.lnrLayoutFreq);
			// The frequency row is made visible only on the scheduled-sync tab.
			if (AutoSyncSettings.currentTabTag
					.equalsIgnoreCase("tab_SYNC")) {
				LnrFreq.setVisibility(View.VISIBLE);
				
			}
			final TextView txtview = (TextView) findViewById(R.id.tvAutosyncStarttime);
			final TextView txtview1 = (TextView) findViewById(R.id.tvAutosyncEndtime);
			final TextView txtview2 = (TextView) findViewById(R.id.tvFrequency);

			// Maps stored minutes back to a label index; for example 120 gives 3, which is "2
			// Hrs".
			if (freq == 15) {
				freqindex = 0;
			} else {
				if (freq == 30) {
					freqindex = 1;
				} else {
					if (freq == 60) {
						freqindex = 2;
					} else {
						if (freq == 120) {
							freqindex = 3;
						} else {
							if (freq == 240) {
								freqindex = 4;
							}
						}
					}
				}
			}

			// With a radio key present, the start and end come from the extras when scheduled sync
			// is on for the SYNC tab or when direct push is on. iStartTime and iEndTime must lie
			// in 0 to 23, or the label lookup throws.
			if (!selectedrad.equals("")) {
				if (iSH == 1
						&& AutoSyncSettings.currentTabTag
								.equalsIgnoreCase("tab_SYNC")) {
					txtview.setTag(String.valueOf(iStartTime));
					txtview.setText(hourLabels[iStartTime]);
					txtview1.setTag(String.valueOf(iEndTime));
					txtview1.setText(hourLabels[iEndTime]);
					txtview2.setTag(String.valueOf(freqindex));
					txtview2.setText(frequencyLabels[freqindex]);
				} else {
					if (iDP == 1) {
						txtview.setTag(String.valueOf(iStartTime));
						txtview.setText(hourLabels[iStartTime]);
						txtview1.setTag(String.valueOf(iEndTime));
						txtview1.setText(hourLabels[iEndTime]);
						txtview2.setTag(String.valueOf(freqindex));
						txtview2.setText(frequencyLabels[freqindex]);
					} else {
						// With direct push off, the hours are reset to 9 ("9 AM") and 19 ("7 PM"),
						// while the frequency index is kept.
						if (iDP == 0) {
							iStartTime = 9;
							iEndTime = 19;
							txtview.setTag(String.valueOf(iStartTime));
							txtview.setText(hourLabels[iStartTime]);
							txtview1.setTag(String.valueOf(iEndTime));
							txtview1.setText(hourLabels[iEndTime]);
							txtview2.setTag(String.valueOf(freqindex));
							txtview2.setText(frequencyLabels[freqindex]);
						} else {
							if (iSH == 0
									&& AutoSyncSettings.currentTabTag
											.equalsIgnoreCase("tab_SYNC")) {
								iStartTime = 19;
								iEndTime = 9;
								freqindex = 2;
								txtview.setTag(String.valueOf(iStartTime));
								txtview.setText(hourLabels[iStartTime]);
								txtview1.setTag(String.valueOf(iEndTime));
								txtview1.setText(hourLabels[iEndTime]);
								txtview2.setTag(String.valueOf(freqindex));
								txtview2.setText(frequencyLabels[freqindex]);
							} else {
								txtview.setTag(String.valueOf(iStartTime));
								txtview.setText(hourLabels[iStartTime]);
								txtview1.setTag(String.valueOf(iEndTime));
								txtview1.setText(hourLabels[iEndTime]);
								txtview2.setTag(String.valueOf(freqindex));
								txtview2.setText(frequencyLabels[freqindex]);
							}
						}
					}
				}
			} else {
				// With no radio key, the extras' hours and the derived frequency index are shown
				// as given.
				txtview.setTag(String.valueOf(iStartTime));
				txtview.setText(hourLabels[iStartTime]);
				txtview1.setTag(String.valueOf(iEndTime));
				txtview1.setText(hourLabels[iEndTime]);
				txtview2.setTag(String.valueOf(freqindex));
				txtview2.setText(frequencyLabels[freqindex]);

			}

			// Each time button is bound to the view it edits: two buttons to the start view, two
			// to the end view, and the frequency buttons to the frequency view.
			Button incStartTime = (Button) findViewById(R.id.btnIncAutosyncStarttime);

			incStartTime.setOnClickListener(new HourIncrementListener(this, txtview));

			Button decStartTime = (Button) findViewById(R.id.btnDecAutosyncStarttime);

			decStartTime.setOnClickListener(new HourDecrementListener(this, txtview));

			Button incsEndTime = (Button) findViewById(R.id.btnIncAutosyncEndtime);

			incsEndTime.setOnClickListener(new HourIncrementWrapListener(this, txtview1));

			Button decEndTime = (Button) findViewById(R.id.btnDecAutosyncEndtime);

			decEndTime.setOnClickListener(new PreviousSyncHourClickListener(this, txtview1));

			Button incFreq = (Button) findViewById(R.id.btnIncFrequency);

			incFreq.setOnClickListener(new NextSyncFrequencyClickListener(this, txtview2));

			Button decFreq = (Button) findViewById(R.id.btnDecFrequency);
			decFreq.setOnClickListener(new PreviousSyncFrequencyClickListener(this, txtview2));

			final Button btnSetTime = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
			// Set and Cancel each get a listener built from this activity.
			btnSetTime.setOnClickListener(new SaveSyncSettingsClickListener(this));
			final Button btnCancel = (Button) findViewById(R.id.btnCancelAutosyncTimeSetting);
			btnCancel.setOnClickListener(new CancelSyncSettingsClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	@Override
	protected void onDestroy() {
		// The shared SyncSchedules.isLocked flag is cleared only when the last onPause found the
		// activity not finishing; after finish() it is left unchanged.
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}
		super.onDestroy();
	}

	/**
	 * Provide "finishing" flag to onDestroy() to indicate "done"
	 */
	@Override
	protected void onPause() {
		// isFinishing is read here because onDestroy needs to know whether finish() was called
		// before it.
		finishing = isFinishing();
		super.onPause();
	}

}
