/*
 * Shows one task's details and lets the user edit it, delete it or dismiss its reminder. onCreate
 * reads the account row, then takes the task either from the shared TaskExpList.tasks array by
 * position or, in reminder mode, from TaskLoader by server ID. If the task has server-side notes
 * not yet stored, fetchNotes shows ProgressView and starts SyncStartThread; onActivityResult then
 * saves the notes and calls refreshViews, which formats the dates, priority and recurrence text.
 * onPause and onResume share static EASSync flags with child screens: onPause records the pause
 * time, and onResume uses it to decide whether to launch PausePinEntry.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.TaskDatabase;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.eas.tasks.TaskLoader;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.account.PausePinEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Implements AdWhirlInterface so the ad layout added in onCreate can call back into
 * adWhirlGeneric.
 */
public class TaskView extends Activity implements
		AdWhirlInterface {
	// Views
	TextView subjectView;
	TextView startDateView;
	TextView dueDateView;
	TextView completedDateView;
	TextView priorityView;
	TextView reminderView;
	TextView recurrenceLabelView;
	TextView recurrenceView;
	TextView notesView;

	// Settings
	AccountSettings account;

	// Objects
	Context context;
	/**
	 * Index into TaskExpList.tasks, set only outside reminder mode; the edit intent and the notes
	 * copy in onActivityResult reuse it.
	 */
	int taskPosition;
	PowerManager.WakeLock wakeLock;

	// Variables
	boolean dirty = false;
	boolean sessionActive = false;
	boolean pinPending = false;
	TaskItem task;
	/**
	 * Scratch string reused for each reformatted date in refreshViews and reset to null after each
	 * use.
	 */
	String dateText = "";
	/**
	 * Wall-clock time of the last onPause outside reminder mode; onResume subtracts it from the
	 * current time to get the idle period.
	 */
	long pausedAtMillis = 0;
	/**
	 * Read and cleared by onResume to choose between the screen-off and screen-on PIN rules.
	 */
	boolean screenOff = false;
	/**
	 * Captured from isFinishing() in onPause because onDestroy needs it; SyncSchedules.isLocked is
	 * reset only when this is false.
	 */
	private boolean finishing;
	/**
	 * Set from the TASK_REM_VIEW extra; when true the task is found by server ID, the PIN and
	 * dirty-flag handling is skipped, and the menu offers only dismiss.
	 */
	boolean remViewMode = false;

	// Handlers
	BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	Handler taskHandler = new TaskHandler(this);
	Handler syncHandler = new TaskViewHandler(this);

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be inflated before any findViewById call below, otherwise each lookup
		// returns null.
		setContentView(R.layout.task_view);

		this.context = this;

		///////////////////////////////////
		// Ad Whirl...
		///////////////////////////////////
		if (SyncSchedules.dirty) {
			// The ad banner is added only when SyncSchedules.dirty is set. Width is clamped to at
			// least 320 pixels and then scaled by density: width 240 at density 1.5 becomes 320 ×
			// 1.5 = 480 max width, and the height cap is 60 × 1.5 = 90.
			LinearLayout lay = (LinearLayout) findViewById(R.id.lnradwhirl);
			int widthPixels = getResources().getDisplayMetrics().widthPixels;
			String x = " widthPixels in" + widthPixels;
			if (widthPixels < 320)
				widthPixels = 320;

			float density = getResources().getDisplayMetrics().density;
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this,
					"YOUR_ADWHIRL_KEY");
			adWhirlLayout.setAdWhirlInterface(this);
			adWhirlLayout.setMaxWidth((int) (widthPixels * density));
			adWhirlLayout.setMaxHeight((int) (60 * density));

			lay.setGravity(Gravity.CENTER_HORIZONTAL);
			lay.addView(adWhirlLayout);
		}

		subjectView = (TextView) this.findViewById(R.id.txtTaskViewSubject);
		startDateView = (TextView) this
				.findViewById(R.id.txtTaskViewStartDate);
		dueDateView = (TextView) this.findViewById(R.id.txtTaskViewDueDate);
		completedDateView = (TextView) this
				.findViewById(R.id.txtTaskViewDateCompleted);

		priorityView = (TextView) this.findViewById(R.id.txtTaskViewPriority);
		reminderView = (TextView) this.findViewById(R.id.txtTaskViewReminder);
		recurrenceLabelView = (TextView) this
				.findViewById(R.id.lblTaskViewRecurrence);
		recurrenceView = (TextView) this
				.findViewById(R.id.txtTaskViewRecurrence);
		notesView = (TextView) this.findViewById(R.id.txtTaskViewNotes);

		// Load account settings...
		AccountSettingsDb easDb = new AccountSettingsDb(this);
		// The first row of DB_EAS_ACCOUNT fills the settings; any failure, such as no row or a
		// missing column, is only printed and leaves the fields set so far. The finally block
		// always closes the database.
		try {
			account = new AccountSettings();
			Cursor cursor = easDb.queryAccount("DB_EAS_ACCOUNT");
			cursor.moveToFirst();
			account.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			account.setUsername(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cursor.getString(cursor
					.getColumnIndexOrThrow("DOMAIN")));
			account.setProtocolVersion(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmail(cursor.getString(cursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setPolicyKey(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPin(cursor.getString(cursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(cursor.getString(cursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(cursor.getShort(cursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			easDb.close();
		}

		// Extract bundled data
		Bundle bundle = getIntent().getExtras();

		// Is this intent a reminder view?
		remViewMode = getIntent().getBooleanExtra("TASK_REM_VIEW", false);

		// Clear dirty flag unless opened from a reminder...
		if(!remViewMode)
			EASSync.dirty = false;

		// Without extras no task is loaded and the views keep their layout defaults.
		if (bundle != null) {
			// Locate the task...
			if (remViewMode) {
				// In reminder mode the task is loaded fresh by the SERVERID extra rather than
				// taken from the list array.
				task = TaskLoader.getTaskByServerId(this.context, bundle
						.getString("SERVERID"));
			} else {
				// Outside reminder mode the task is the same object held in the shared array, so
				// changes made through task are visible to the list.
				taskPosition = bundle.getInt("TASK_POS");
				task = TaskExpList.tasks[taskPosition];
			}

			// Check notes...
			if (account.getAccountType() != 17
					&& task.getDataSize() != null
					&& !task.getDataSize().equals("0")
					&& (task.getNotes() == null || task.getNotes().equals(""))) {
				// Notes are fetched only when the account type is not 17, the data size is present
				// and not "0", and no notes are stored locally. In that case the views are first
				// filled after the fetch returns, through onActivityResult request 3.
				fetchNotes();
			} else {
				refreshViews();
			}
		}
	}

	// Fetch the task notes from the server...
	final void fetchNotes() {
		// The cancel flag is reset before the progress screen opens, so a cancel left over from an
		// earlier fetch does not end this one.
		EASSync.syncCancelled = false;
		Intent intent = new Intent(context, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_notes));
		// Request code 3 routes the progress screen's result to the notes branch of
		// onActivityResult; the fetch thread starts after the screen is launched.
		startActivityForResult(intent, 3);

		// Start fetch thread...
		new SyncStartThread(this).start();
	}

	// Delete the task and its reminders from the local database...
	void deleteTask() {
		// Each branch removes the main task row, and they differ only in the temp table. Status 1
		// deletes the temp row, status 2 marks the existing temp row "Delete", and any other
		// status saves a new temp copy marked "Delete".
		TaskDatabase easDb = new TaskDatabase(this.context);
		try {
			if (task.getTaskStatus() == 1) {
				easDb.deleteByField("DB_EAS_TASK_TEMP", "SERVERID",
						task.getServerId());
				easDb.deleteMainTask(task.getServerId());
			} else if (task.getTaskStatus() == 2) {
				easDb.updateTempField(task.getServerId(), "Delete");
				easDb.deleteMainTask(task.getServerId());
			} else {
				easDb.saveTempTask(task, "Delete", true);
				easDb.deleteMainTask(task.getServerId());
			}
			// Reminders for this server ID are removed in every branch, and notification 5 is
			// cancelled only when no reminder with status FIRED remains.
			easDb.deleteReminderField("SERVERID", task.getServerId());

			// No fired reminders left: clear the notification...
			if (easDb.queryRemindersByMinsField("REM_STATUS", "FIRED").getCount() == 0) {
				((NotificationManager) getApplication().getSystemService(
						"notification")).cancel(5);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			easDb.close();
		}
	}

	// Refresh the views (used also after fetching notes)...
	private void refreshViews() {
		// Populate views...
		subjectView.setText(task.getSubject());

		// Start Date...
		if (task.getStartDate() != null && task.getStartDate().length() > 0) {
			// Dates are expected to start with ten characters in year-month-day order. Characters
			// 5–6, 8–9 and 0–3 are rearranged, so "YYYY-MM-DD…" is shown as "MM-DD-YYYY".
			dateText = task.getStartDate().substring(0, 10);
			dateText = dateText.substring(5, 7) + "-"
					+ dateText.substring(8, 10) + "-"
					+ dateText.substring(0, 4);
			startDateView.setText(dateText);
			dateText = null;
		} else {
			// A null or empty date shows "None"; the same rule applies to the due and completed
			// dates below.
			startDateView.setText("None");
		}

		// Due Date...
		if (task.getDueDate() != null && task.getDueDate().length() > 0) {
			dateText = task.getDueDate().substring(0, 10);
			dateText = dateText.substring(5, 7) + "-" + dateText.substring(8, 10)
					+ "-" + dateText.substring(0, 4);
			dueDateView.setText(dateText);
			dateText = null;
		} else {
			dueDateView.setText("None");
		}

		// Completed Date...
		if (task.getDateCompleted() != null
				&& !task.getDateCompleted().equals("")) {
			dateText = task.getDateCompleted().substring(0, 10);
			dateText = dateText.substring(5, 7) + "-"
					+ dateText.substring(8, 10) + "-"
					+ dateText.substring(0, 4);
			completedDateView.setText(dateText);
			dateText = null;
		} else {
			completedDateView.setText("None");
		}

		// Reminder Date...
		if (task.getReminderTime() != null
				&& task.getReminderTime().length() > 0) {
			// The reminder string is parsed by fixed positions: year 0–3, month 5–6 (minus 1
			// because Calendar months start at 0), day 8–9, hour 11–12 and minute 14–15. It is
			// shown in 12-hour form, so hour 14 and minute 05 display as "02:05 PM".
			String remDate = task.getReminderTime();
			String remTime = "remTime: " + remDate;
			if (remDate.length() > 0) {
				Calendar cal = Calendar.getInstance();

				cal.set(Integer.parseInt(remDate
						.substring(0, 4)), // remYear
						Integer.parseInt(remDate
								.substring(5, 7)) - 1, // remMonth
						Integer.parseInt(remDate.substring(8, 10))); // remDay

				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(remDate
						.substring(11, 13))); // remHour
				cal.set(Calendar.MINUTE, Integer.parseInt(remDate
						.substring(14, 16))); // remMin

				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM-dd-yyyy' 'hh:mm aaa");
				reminderView.setText(sdf.format(cal.getTime()));
			} else {
				reminderView.setText("");
			}
		} else {
			reminderView.setText("None");
		}

		// Priority...
		if (task.getPriority() == 0) {
			// Priority 0 maps to Low and 1 to Normal; every other value, including negatives,
			// shows High.
			priorityView.setText("Low");
		} else if (task.getPriority() == 1) {
			priorityView.setText("Normal");
		} else {
			priorityView.setText("High");
		}

		// Recurrence...
		String recInfo = "taskBean.getRecurType()::" + task.getRecurType();
		// The recurrence label and text become visible only when a recurrence type is set;
		// otherwise they keep their layout visibility.
		if (task.getRecurType() != null && !task.getRecurType().equals("")) {
			describeRecurrence();
		}

		// Notes...
		if (task.getNotes() != null)
			notesView.setText(task.getNotes());
	}

	/**
	 * Builds one sentence by appending pieces to "Repeat the task ". Regenerate 0 describes a
	 * fixed schedule, and 1 describes an interval that is followed by the "after the previous one
	 * is completed" suffix. All values are strings parsed here, so a non-numeric type, month or
	 * count throws NumberFormatException out of this method.
	 */
	private void describeRecurrence() {
		int recurRegenerate = task.getRegenerate();
		String recurrenceText = "Repeat the task ";
		Vector dayList;

		// Types 0, 1, 2, 3, 5 and 6 are handled; any other number adds nothing before the
		// "effective from" part.
		switch (Integer.parseInt(task.getRecurType())) {
		case 0: // Daily

			// Daily example: regenerate 0 with interval "2" gives "every other day", and
			// regenerate 1 with interval "3" gives "3 days" plus the completion suffix.
			if (recurRegenerate == 0) {
				recurrenceText += " every ";
			}

			if (!task.getRecurInterval().equals("")) {

				if (task.getRecurInterval().equals("1")) {
					if (recurRegenerate == 1) {
						recurrenceText += " the ";
					}

					recurrenceText += "day";
				} else if (task.getRecurInterval().equals("2")) {
					if (recurRegenerate == 0) {
						recurrenceText += "other day";
					} else {
						recurrenceText += " 2 days";
					}
				} else {
					recurrenceText += task.getRecurInterval();
					recurrenceText += " days";
				}
			}
			break;
		case 1: // Weekly

			if (recurRegenerate == 0) {
				if (!task.getRecurInterval().equals("")) {
					if (task.getRecurInterval().equals("1")) {
						recurrenceText += " every ";
					} else if (task.getRecurInterval().equals("2")) {
						recurrenceText += "on ";
					} else {
						recurrenceText += "on ";
					}
				}

				// Build the day list...
				dayList = EasTimeZoneHelper.getInstance(context)
						.weekMaskToNames(Integer.parseInt(task.getRecurDayOfWeek()));

				// Several days are joined with commas, the last comma is cut, and the final day is
				// joined with " and ". The list Mon, Wed, Fri yields "Monday,Wednesday and Friday
				// ".
				if (dayList.size() != 1) {
					for (int i = 0; i < dayList.size() - 1; i++) {
						recurrenceText += expandDayName(dayList.elementAt(i)
								.toString());
						recurrenceText += ",";
					}

					recurrenceText = recurrenceText.substring(0, recurrenceText
							.length() - 1);
					recurrenceText += " and "
							+ expandDayName(dayList.lastElement().toString());

					recurrenceText += " ";
				} else {
					recurrenceText += expandDayName(dayList.elementAt(0)
							.toString());
					recurrenceText += " ";
				}

				// Intervals above one add the week spacing: "2" gives " every other week", and "4"
				// appends " every", the interval and " weeks".
				if (!task.getRecurInterval().equals("")
						&& !task.getRecurInterval().equals("1")) {

					if (task.getRecurInterval().equals("2")) {
						recurrenceText += " every other week";
					} else {
						recurrenceText += " every";
						recurrenceText += task.getRecurInterval();
						recurrenceText += " weeks";
					}
				}
			} else {
				// Regenerate when completed...
				if (task.getRecurInterval().equals("1")) {
					// When regenerating, only the interval is stated: "1" gives " one week", and
					// any other value gives " N weeks".
					recurrenceText += " one week";
				} else {
					recurrenceText += " " + task.getRecurInterval() + " weeks";
				}
			}
			break;
		case 2: // Monthly

			// Fixed monthly example: interval "3" and day-in-month "15" give " every 3 month on
			// day 15 of the month".
			if (recurRegenerate == 0) {
				recurrenceText += " every ";

				if (!task.getRecurInterval().equals("")) {
					if (task.getRecurInterval().equals("1")) {
						// Every month: nothing to add.
					} else if (task.getRecurInterval().equals("2")) {
						recurrenceText += "other ";
					} else {
						recurrenceText += task.getRecurInterval() + " ";
					}
				}

				recurrenceText += "month on day ";
				recurrenceText += task.getRecurDayInMonth();
				recurrenceText += " of the month";
			} else {
				if (task.getRecurInterval().equals("1")) {
					recurrenceText += " one month";
				} else {
					recurrenceText += " " + task.getRecurInterval() + " months";
				}
			}
			break;
		case 3: // Monthly on the nth day
			recurrenceText += " every ";

			if (!task.getRecurInterval().equals("")) {
				if (task.getRecurInterval().equals("1")) {
					// Every month: nothing to add.
				} else if (task.getRecurInterval().equals("2")) {
					recurrenceText += "other";
				} else {
					recurrenceText += task.getRecurInterval();
				}
			}

			recurrenceText += "month on the ";

			// Instances 1–4 become ordinals and 5 becomes "last"; any other value adds no word.
			if (task.getRecurInstance().equals("1")) {
				recurrenceText += "first ";
			} else if (task.getRecurInstance().equals("2")) {
				recurrenceText += "second ";
			} else if (task.getRecurInstance().equals("3")) {
				recurrenceText += "third ";
			} else if (task.getRecurInstance().equals("4")) {
				recurrenceText += "fourth ";
			} else if (task.getRecurInstance().equals("5")) {
				recurrenceText += "last ";
			}

			dayList = EasTimeZoneHelper.getInstance(context).weekMaskToNames(
					Integer.parseInt(task.getRecurDayOfWeek()));

			// A mask of 7 days reads "day", 5 reads "weekday" and 2 reads "weekend day"; any other
			// count names only the first day in the list.
			if (dayList.size() == 7) {
				recurrenceText += "day";
			} else if (dayList.size() == 5) {
				recurrenceText += "weekday";
			} else if (dayList.size() == 2) {
				recurrenceText += "weekend day";
			} else {
				recurrenceText += expandDayName(dayList.elementAt(0).toString());
			}

			recurrenceText += " of the month";
			break;
		case 5: // Yearly

			if (recurRegenerate == 0) {
				recurrenceText += " every ";

				String[] monthNames = getApplication().getResources()
						.getStringArray(R.array.MONTH_NAME);

				// The month number is 1-based, so it is shifted by one to index the MONTH_NAME
				// array; month "1" picks the first entry.
				recurrenceText += monthNames[Integer.parseInt(task
						.getRecurMonth()) - 1];
				recurrenceText += " " + task.getRecurDayInMonth();
			} else {
				if (task.getRecurInterval().equals("1")) {
					recurrenceText += " one year";
				} else {
					recurrenceText += " " + task.getRecurInterval() + " years";
				}
			}

			break;
		case 6: // Yearly on the nth day
			String[] monthNames = getApplication().getResources()
					.getStringArray(R.array.MONTH_NAME);

			// Same instance and day-mask rules as type 3, followed by the month name looked up as
			// in type 5.
			recurrenceText += " on the ";

			if (task.getRecurInstance().equals("1")) {
				recurrenceText += "first ";
			} else if (task.getRecurInstance().equals("2")) {
				recurrenceText += "second ";
			} else if (task.getRecurInstance().equals("3")) {
				recurrenceText += "third ";
			} else if (task.getRecurInstance().equals("4")) {
				recurrenceText += "fourth ";
			} else if (task.getRecurInstance().equals("5")) {
				recurrenceText += "last ";
			}

			dayList = EasTimeZoneHelper.getInstance(context).weekMaskToNames(
					Integer.parseInt(task.getRecurDayOfWeek()));

			if (dayList.size() == 7) {
				recurrenceText += "day";
			} else if (dayList.size() == 5) {
				recurrenceText += "weekday";
			} else if (dayList.size() == 2) {
				recurrenceText += "weekend day";
			} else {
				recurrenceText += expandDayName(dayList.elementAt(0).toString());
			}

			recurrenceText += " of ";
			recurrenceText += monthNames[Integer.parseInt(task.getRecurMonth()) - 1];
			break;
		}

		// Regenerate 1 appends the completion suffix regardless of which recurrence type was
		// chosen.
		if (recurRegenerate == 1) {
			recurrenceText += " after the previous one is completed";
		}

		// Start_Date...
		recurrenceText += (" effective from "
				+ task.getRecurStart().substring(5, 7) + "-"
				+ task.getRecurStart().substring(8, 10) + "-" + task
				.getRecurStart().substring(0, 4));

		// The recurrence start is reformatted to month-day-year like the other dates. The
		// occurrence and until sentences follow the period without a space.
		recurrenceText += ".";

		// Occurrences...
		if (task.getRecurOccurrence() != null
				&& !task.getRecurOccurrence().equals("")) {
			// A count of exactly 1 uses the singular sentence; any other number is echoed as
			// given.
			if (Integer.parseInt(task.getRecurOccurrence()) == 1) {
				recurrenceText += "There is one more occurrence.";
			} else {
				recurrenceText += "There are ";
				recurrenceText += task.getRecurOccurrence();
				recurrenceText += " more occurrences.";
			}
		}

		// Until...
		if (task.getRecurUntil() != null && !task.getRecurUntil().equals("")) {
			// The until date is appended as its first ten characters without reordering, so it
			// stays in year-month-day order.
			recurrenceText += " Until ";
			recurrenceText += task.getRecurUntil().substring(0, 10) + ".";
		}

		// The recurrence label and text are made visible only here, once the sentence is complete.
		recurrenceLabelView.setVisibility(TextView.VISIBLE);
		recurrenceView.setText(recurrenceText);
		recurrenceView.setVisibility(TextView.VISIBLE);
	}

	/**
	 * Maps three-letter English day abbreviations, as returned in the day lists above, to full
	 * names; any other input returns an empty string.
	 */
	private static String expandDayName(String day) {
		String strReturn = "";

		if (day.equals("Sun")) {
			strReturn = "Sunday";
		} else if (day.equals("Mon")) {
			strReturn = "Monday";
		} else if (day.equals("Tue")) {
			strReturn = "Tuesday";
		} else if (day.equals("Wed")) {
			strReturn = "Wednesday";
		} else if (day.equals("Thu")) {
			strReturn = "Thursday";
		} else if (day.equals("Fri")) {
			strReturn = "Friday";
		} else if (day.equals("Sat")) {
			strReturn = "Saturday";
		}

		return strReturn;
	}

	/**
	 * Required by AdWhirlInterface; this screen takes no action on the callback.
	 */
	@Override
	public void adWhirlGeneric() {
	}

	/**
	 * Shows a dialog with the alert icon and a single OK button whose click is handled by
	 * ExitDialogListener.
	 */
	final void showAlert(String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(message)
				.setPositiveButton(android.R.string.ok, new ExitDialogListener(this)).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		TaskDatabase easDb = new TaskDatabase(this.context);
		try {
			// Every child screen returns through here, so clearing the flag set in onPause keeps
			// the following onResume from asking for the PIN.
			EASSync.dirty = false;

			// A pending device wipe ends this screen whatever request returned.
			if (PolicyManager.deviceWipePending) {
				unregisterReceiver(screenReceiver);
				finish();
				return;
			}

			switch (requestCode) {
			// The edit screen returned: this view always closes, and passes RESULT_OK up only when
			// the edit reported it.
			case 2:
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception ex) {
				}
				if (resultCode == RESULT_OK)
					setResult(RESULT_OK);
				finish();
				break;
			case 3:
				if (PolicyManager.deviceWipePending)
					break;
				// A cancelled fetch closes the view instead of showing a task without its notes.
				if (EASSync.syncCancelled) {
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception ex) {
					}
					finish();
					break;
				} else {
					// Outside reminder mode the fetched notes are copied into the shared array
					// entry; they are always saved locally so the list and later views see them
					// without another fetch. This uses taskPosition, which is only set outside
					// reminder mode.
					if (!remViewMode)
						TaskExpList.tasks[taskPosition]
								.setNotes(task.getNotes());

					easDb.updateNotes(task.getServerId(),
							task.getNotes());

					refreshViews();
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			easDb.close();
		}

	}

	@Override
	protected void onDestroy() {
		// isLocked is cleared only when the activity was not finishing at its last pause.
		if (!finishing) {
			SyncSchedules.isLocked = false;
		}

		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; the receiver is dropped before the default handling
		// closes the screen. Errors from a receiver that is not registered are ignored.
		case 4:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception ex) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids match those added in onPrepareOptionsMenu: 0 edit, 1 delete, 4 dismiss, and 2
		// refetches the notes. Any exception, such as null notes at the length check, is printed
		// and the item falls back to the superclass.
		boolean result = true;
		TaskDatabase easDb = new TaskDatabase(this.context);
		try {
			switch (item.getItemId()) {
			case 0:
				// Notes of 5120 characters or more open a confirmation dialog with
				// OpenAddTaskListener and CancelDialogListener instead of going straight to the
				// editor.
				if (task.getNotes().length() >= 5120) {
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
					myAlertDialog.setTitle("Task View");

					myAlertDialog
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(
									R.string.notes)
							.setCancelable(false)
							.setPositiveButton(getString(R.string.ok_button),
									new OpenAddTaskListener(this))
							.setNegativeButton(
									getString(R.string.cancel_button),
									new CancelDialogListener(this));

					AlertDialog alert = myAlertDialog.create();
					alert.show();
					break;
				}
				// Edit...
				Intent intent = new Intent(this.context, TaskAddEdit.class);
				// The editor locates the task by the same array position, and request code 2
				// brings its result back to onActivityResult.
				intent.putExtra("TASK_POS", taskPosition);
				startActivityForResult(intent, 2);
				break;
			case 1:
				// Delete...
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				String prompt = getString(R.string.delete_task_confirm);
				myAlertDialog.setTitle("Task List");

				myAlertDialog.setIcon(
						android.R.drawable.ic_dialog_alert)
						.setMessage(prompt)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok_button),
								new ConfirmSaveListener(this))
						.setNegativeButton(
								getString(R.string.cancel_button),
								new DismissDialogListener(this));

				AlertDialog alert = myAlertDialog.create();
				alert.show();
				break;
			case 2:
				fetchNotes();
				break;
			case 4:
				// Dismiss writes a reminder row with REM_STATUS FIRED for this server ID and
				// closes the view.
				easDb.insertReminder("REM_STATUS", "FIRED", "SERVERID",
						task.getServerId());
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = super.onOptionsItemSelected(item);
		}finally {
			easDb.close();
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read in onDestroy to decide whether the sync lock is released.
		finishing = isFinishing();
		// Outside reminder mode the pause marks the session dirty and stores the time that
		// onResume measures idleness from.
		if(!remViewMode) {
			EASSync.dirty = true;
			Calendar cal = Calendar.getInstance();
			cal.setTime(cal.getTime());
			pausedAtMillis = cal.getTimeInMillis();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every opening, so the items always follow the current reminder
		// mode.
		menu.clear();
		if (!remViewMode) {
			account.getPolicyKey().equals("12.0");
			menu.add(Menu.NONE, 0, 0, "Edit").setIcon(
					android.R.drawable.ic_menu_edit);
			menu.add(Menu.NONE, 1, 0, "Delete").setIcon(
					android.R.drawable.ic_menu_delete);
		} else {
			menu.add(Menu.NONE, 4, 0, R.string.dismiss).setIcon(
					android.R.drawable.ic_menu_delete);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Screen receiver..
		IntentFilter dtmOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// The same receiver is registered on each resume for both screen-on and screen-off
		// broadcasts; every exit path unregisters it inside a try so that a second unregister is
		// ignored.
		this.registerReceiver(this.screenReceiver, dtmOn);

		IntentFilter dtmOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(this.screenReceiver, dtmOff);

		// Test for PIN prompt...
		if (EASSync.dirty && !remViewMode) {
			// The flag is cleared at once, so each pause yields at most one PIN check.
			EASSync.dirty = false;

			// Timing information...
			int rememberPinMinutes;
			AccountSettingsDb accountSettingsDb = new AccountSettingsDb(this);
			try {

				Cursor cursor = accountSettingsDb.queryAccount("DB_EAS_ACCOUNT");
				cursor.moveToFirst();

				// Get last login date...
				String lastLogin = cursor.getString(cursor
						.getColumnIndexOrThrow("LAST_LOGIN"));

				rememberPinMinutes = cursor.getInt(cursor
						.getColumnIndexOrThrow("REMEMBER_PIN"));

				int inactivityTimeSeconds = cursor.getInt(cursor
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor
						.getColumnIndexOrThrow("SERVER_TYPE"));

				// The idle limit is in milliseconds. A positive INACTIVE_TIME is treated as
				// minutes for server type "2.5" (5 gives 300000) and as seconds otherwise (5 gives
				// 5000). Without it, REMEMBER_PIN values 1, 3 or 5 are minutes (3 gives 180000),
				// and any other value leaves 0.
				long activeTime = 0;
				if (inactivityTimeSeconds > 0) {
					if (serverType.equals("2.5"))
						activeTime = (inactivityTimeSeconds * 60 * 1000);
					else
						activeTime = (inactivityTimeSeconds * 1000);
				} else {
					if (rememberPinMinutes == 1 || rememberPinMinutes == 3
							|| rememberPinMinutes == 5) {
						activeTime = (rememberPinMinutes * 60 * 1000);
					}
				}

				cursor.close();

				Calendar cal = Calendar.getInstance();
				// pausedAtMillis was set in the same onPause that set the dirty flag, so the
				// difference is the real time away.
				long elapsedTime = (cal.getTimeInMillis() - pausedAtMillis);

				// case 1...
				if (screenOff) {
					// Clear...
					screenOff = false;

					// Screen-off path: prompt when a positive inactivity limit has passed, or when
					// INACTIVE_TIME is -1 and a 1, 3 or 5 minute remember period has passed. With
					// REMEMBER_PIN 3 and a four-minute pause, 240000 ≥ 180000 triggers it.
					if ((inactivityTimeSeconds > 0 && elapsedTime >= activeTime)
							|| (inactivityTimeSeconds == -1
									&& elapsedTime >= activeTime
									&& (rememberPinMinutes == 1
									|| rememberPinMinutes == 3 || rememberPinMinutes == 5))) {
						// Set pin required...
						EASSync.pinRequired = true;

						// A threshold of -1 is replaced by 3 before the prompt.
						if (EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;

						// Launch PIN entry dialog...
						EASSync.pinMode = 1;
						// Request 25 has no branch of its own in onActivityResult; only the dirty
						// and wipe checks at its top run.
						startActivityForResult(new Intent(this,
								PausePinEntry.class), 25);
					}
				} else {

					// case 2...
					if (rememberPinMinutes == 0
							|| (rememberPinMinutes == 24 && !lastLogin
									.equals(String.valueOf(cal
											.get(Calendar.DAY_OF_MONTH))))
							|| (elapsedTime >= activeTime
									&& (rememberPinMinutes == 1
									|| rememberPinMinutes == 3 || rememberPinMinutes == 5))) {
						// Set pin required...
						EASSync.pinRequired = true;

						// Screen-on path ignores INACTIVE_TIME. It prompts when REMEMBER_PIN is 0,
						// or 24 and LAST_LOGIN differs from today's day-of-month number, or 1, 3
						// or 5 minutes have elapsed; REMEMBER_PIN 1 after 90 seconds gives 90000 ≥
						// 60000.
						if (EASSync.deviceWipeThreshold == -1)
							EASSync.deviceWipeThreshold = 3;

						// Launch PIN entry dialog...
						EASSync.pinMode = 1;
						startActivityForResult(new Intent(this,
								PausePinEntry.class), 25);
					}
				}
			} catch (Exception ex) {
				// A failed read of the account row is printed and no PIN prompt is shown.
				ex.printStackTrace();
			} finally {
				accountSettingsDb.close();
			}
		}
	}
}
