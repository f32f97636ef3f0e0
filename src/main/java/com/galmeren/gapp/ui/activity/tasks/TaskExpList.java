package com.galmeren.gapp.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.CommandWorker;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.sync3.SyncCommand;
import com.galmeren.eas.tasks.TaskItem;
import com.galmeren.eas.tasks.TaskLoader;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProgressView;
import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.calendar.CalendarDayEventView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The task list: one group per task folder, holding the tasks of the current tab (today, overdue,
 * active, completed or all) in the chosen order. A task opens in TaskView with its position in
 * tasks as TASK_POS; the menu adds a task, syncs the tasks, switches the tab and the order.
 */
public class TaskExpList extends ExpandableListActivity {
	private static final int ADD_MENU = 1, SYNC_MENU = 2, TAB_MENU = 3, SORT_MENU = 4;

	/**
	 * Static, so the screens that get a TASK_POS can read it. loadTasks stores an empty array in
	 * place of a null load, so it is never null after a load.
	 */
	public static TaskItem[] tasks = new TaskItem[0];
	public static String currentTab = "tab_today";
	static int screenWidth;
	static TaskExpListAdapter adapter;
	static ExpandableListView taskList;
	/**
	 * Static like currentTab, so the open group survives a new instance of this activity. onCreate
	 * expands it and loadTasks fills only it.
	 */
	static int selectedGroup = 0;
	static AccountSettings account = new AccountSettings();

	private final String[] tabNames = { "Today", "Overdue", "Active", "Completed", "All" };
	private final String[] tabKeys = { "tab_today", "tab_overdue", "tab_active", "tab_complete", "tab_all" };
	private final String[] sortNames = { "Due date", "Priority", "Subject" };
	// The sort orders offered by the sort dialog; the chosen one is kept in SyncSchedules.serverUrl.
	String[] serverUrls = { "DUE_DATE", "PRIORITY", "subject" };

	Context context;
	LayoutInflater inflater;
	long pendingSelection = -1L;
	boolean partnershipPending = false;
	PowerManager.WakeLock wakeLock;

	Handler resultHandler = new TaskExpListSyncHandler(this);
	Handler progressHandler = new TaskExpListProgressHandler(this);
	Handler updateHandler = new TaskExpListUpdateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = getLayoutInflater();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		AccountSettings stored = CalendarDayEventView.loadAccount(this);
		if (stored != null)
			account = stored;
		adapter = new TaskExpListAdapter(this);
		taskList = getExpandableListView();
		taskList.setCacheColorHint(0);
		setListAdapter(adapter);
		taskList.expandGroup(selectedGroup);
		new TaskExpListRefreshThread(this).start();
	}

	/**
	 * Reads the tasks of the current tab into the selected group, off the UI thread; message 0 of
	 * the update handler then redraws the list.
	 */
	final void loadTasks() {
		// An empty stored sort falls back to due date, which is also the first entry of
		// serverUrls.
		String sortType = SyncSchedules.serverUrl.length() > 0 ? SyncSchedules.serverUrl : "DUE_DATE";
		TaskItem[] loaded = TaskLoader.getTasks(context, currentTab, sortType);
		tasks = loaded == null ? new TaskItem[0] : loaded;
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			TaskFolderGroup group = (TaskFolderGroup) adapter.getGroup(i);
			// Arrays.asList is a fixed-size view over tasks; copying it into an ArrayList gives
			// each group a list of its own. Only selectedGroup gets tasks.
			group.children = i == selectedGroup ? new ArrayList(Arrays.asList(tasks)) : new ArrayList();
			group.fullyLoaded = true;
		}
		// This runs off the UI thread, so the redraw is posted to the handler rather than done
		// here.
		updateHandler.sendEmptyMessage(0);
	}

	final void reload() {
		new TaskExpListReloadThread(this).start();
	}

	final void onSyncConfirmed() {
		launchSync();
	}

	/** Shows the progress screen (request 4) and runs the task sync on its own thread. */
	final void launchSync() {
		// Clear the flag before starting; otherwise a cancel left over from an earlier sync would
		// keep showTitledMessage from showing this sync's error.
		EASSync.syncCancelled = false;
		Intent progressIntent = new Intent(this, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		// Request code 4 makes onActivityResult reload whatever result the progress screen
		// returns.
		startActivityForResult(progressIntent, 4);
		new TaskExpListLoadThread(this).start();
	}

	/** Runs on TaskExpListLoadThread and queues the task sync; results come to resultHandler. */
	final void syncTasks() {
		// A partial wake lock keeps the CPU running while the screen is off during the sync.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		EASSync.syncInProgress = true;
		// Read and clear before queuing, so a retry provisions again only if the flag is set
		// again.
		boolean provision = partnershipPending;
		partnershipPending = false;
		queueTaskSync(this, account, provision, progressHandler, resultHandler);
	}

	/**
	 * Provisions first when asked, then queues task sync command 148 (answered 148 on
	 * resultHandler, progress on progressHandler); a pending device wipe or a failure is reported
	 * to resultHandler as message 0 with "errMsg".
	 */
	static void queueTaskSync(Activity activity, AccountSettings account, boolean provision, Handler progressHandler, Handler resultHandler) {
		// Used only on the two error paths. Each call builds its own message, because a Message
		// must not be sent twice.
		Message msg = new Message();
		Bundle data = new Bundle();
		try {
			// A provisioning failure throws EasException, so no sync is queued and the error goes
			// to resultHandler.
			if (provision) {
				EASController.getInstance(activity.getApplication());
				EASController.processBatch(account, progressHandler);
			}
			if (PolicyManager.deviceWipePending) {
				data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(data);
				msg.what = 0;
				resultHandler.sendMessage(msg);
			} else {
				SyncCommand command = new SyncCommand();
				command.account = account;
				// The names cross here: the command's replyHandler is this method's resultHandler,
				// and its resultHandler is the progress handler.
				command.replyHandler = resultHandler;
				command.context = activity;
				command.application = activity.getApplication();
				command.type = 148;
				command.resultHandler = progressHandler;
				CommandWorker.getInstance().enqueue(command);
			}
		} catch (EasException ex) {
			data.putString("errMsg", ex.getMessage());
			msg.setData(data);
			msg.what = 0;
			resultHandler.sendMessage(msg);
		}
	}

	final void showTitledMessage(String message, String title) {
		// No dialog appears once the user has cancelled the sync.
		if (!EASSync.syncCancelled) {
			new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new TaskExpListExitListener(this))
					.setNegativeButton("Retry", new TaskExpListRetryListener(this)).create().show();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The loading and empty footers have id -1 and open nothing.
		if (id < 0) {
			return false;
		}
		// Remembered so that reload refills the same group.
		selectedGroup = groupPosition;
		pendingSelection = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
		Intent intent = new Intent(this, TaskView.class);
		// childPosition indexes tasks directly only because the selected group holds all of tasks
		// in order and every other group is empty.
		intent.putExtra("TASK_POS", childPosition);
		startActivityForResult(intent, 1);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs before every showing of the menu, so clear it first to keep items from being
		// added twice.
		menu.clear();
		menu.add(0, ADD_MENU, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, SYNC_MENU, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, TAB_MENU, 0, "Show").setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, SORT_MENU, 0, "Sort").setIcon(R.drawable.ic_menu_sort);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_MENU:
			startActivityForResult(new Intent(this, TaskAddEdit.class), 2);
			break;
		case SYNC_MENU:
			onSyncConfirmed();
			break;
		case TAB_MENU:
			// An unknown currentTab gives index -1, so no item is checked.
			new AlertDialog.Builder(this).setTitle("Show").setSingleChoiceItems(tabNames, Arrays.asList(tabKeys).indexOf(currentTab),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							currentTab = tabKeys[which];
							reload();
						}
					}).setNegativeButton(R.string.cancel_button, new TaskExpListCancelListener(this)).create().show();
			break;
		case SORT_MENU:
			// An empty stored sort gives -1 here, so no item is checked, even though loadTasks
			// sorts by due date.
			new AlertDialog.Builder(this).setTitle("Sort").setSingleChoiceItems(sortNames, Arrays.asList(serverUrls).indexOf(SyncSchedules.serverUrl),
					new TaskExpListChoiceListener(this)).setNegativeButton(R.string.cancel_button, new TaskExpListCancelListener(this))
					.create().show();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pending wipe closes the list whatever the request or result.
		if (PolicyManager.deviceWipePending) {
			finish();
		} else if (resultCode == RESULT_OK || requestCode == 4) {
			// A changed, added or deleted task, or a finished sync, shows in the reloaded list.
			reload();
		}
	}
}
