/*
 * Shows the stored quick messages as a list, lets the user add, edit or delete them, and in pick
 * mode hands the chosen text back to the caller as a subject or a body. onCreate fills the
 * messages map from the DB_EAS_QUICK_MESSAGES table, then refreshList builds one row per entry
 * whose TextView tag carries the row ID, and the menu and key handlers read that tag back to know
 * which message to act on. Adding and editing run in AddEditQuickMessages for a result, and
 * onActivityResult then restarts the screen or reloads the list. onPause stamps the pause time,
 * and onResume compares it with the account's PIN and inactivity settings to decide whether to
 * launch PausePinEntry.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;
import java.util.HashMap;

public class QuickMessagesView
        extends Activity {
    final Context context = this;
    /**
     * Maps each row ID, as a decimal string, to its message text; the list shows entries in
     * HashMap iteration order, not table order.
     */
    HashMap messages = null;
    /**
     * Taken from the "ACTION" extra, default 0: 0 is manage mode (edit and delete), 1 is pick mode
     * (add the text to a subject or body).
     */
    int action = 0;
    int counter = 0;
    private boolean wasFinishing;
    /**
     * Set in onCreateContextMenu to the pressed row's view ID, which refreshList makes equal to
     * the row's position; onContextItemSelected finds the row again with it.
     */
    private long selectedViewId = 0;
    /**
     * Wall-clock time of the last onPause; onResume subtracts it from now to get the time spent
     * away.
     */
    long pausedAtMillis = 0;
    /**
     * When true, onResume applies the inactivity-based PIN test once and then clears the flag.
     */
    boolean checkPinOnResume = false;
    BroadcastReceiver screenReceiver = new ScreenReceiver2(this);

    /** Trace point of the listeners; the text they build is not passed in, so nothing is logged. */
    static void debugLog() {
    }

    /**
     * Deletion itself happens in QuickMessageDeleteListener when OK is pressed; Cancel goes to a
     * listener that only dismisses.
     */
    private void confirmDelete(String id) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.quick_msgs)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.delete_warning)
                .setPositiveButton(R.string.ok_button, new QuickMessageDeleteListener(this, id))
                .setNegativeButton(R.string.cancel_button, new EmptyQuickMessagesDialogListener(this));
        builder.create().show();
    }

    /**
     * Puts every table row into messages keyed by its integer ID as a string; it does not clear
     * the map, so it overwrites entries with the same ID and keeps entries whose IDs are no longer
     * in the table. The map must already exist. On any exception the trace is printed and whatever
     * was read so far stays; the DAO is closed either way.
     */
    private void loadQuickMessages() {
        EmailDao emailDao = new EmailDao(this);
        try {
            Cursor cursor = emailDao.queryTable("DB_EAS_QUICK_MESSAGES");
            String id = "";
            // An empty table makes moveToFirst false, so the map is left unchanged.
            if (cursor.moveToFirst()) {
                do {
                    id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
                    messages.put(id, cursor.getString(cursor.getColumnIndexOrThrow("QUICK_MESSAGES_NAME")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return;
        } catch (Exception exc) {
            exc.printStackTrace();
            return;
        } finally {
            emailDao.close();
        }
    }

    /**
     * With no messages the list gets a plain adapter over the no_quick_msgs strings as a
     * placeholder row; otherwise each entry becomes a LinearLayout holding one TextView.
     */
    private void refreshList() {
        ListView listView = (ListView) findViewById(R.id.listQuickMessages);
        listView.removeAllViewsInLayout();
        listView.setAdapter(null);
        listView.requestLayout();
        if (messages == null || messages.size() == 0) {
            listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.no_quick_msgs)));
            listView.requestLayout();
            listView.getParent().requestLayout();
            return;
        }
        QuickMessagesAdapter quickMessagesAdapter = new QuickMessagesAdapter(this);
        // Copying the keys into an array lets index i serve as both the tag source and the view
        // ID: with keys {"7","12"}, row 0 has tag "7" and ID 0.
        String[] keys = new String[messages.size()];
        messages.keySet().toArray(keys);
        for (int i = 0; i < messages.size(); ++i) {
            LinearLayout linearLayout = new LinearLayout(this);
            TextView textView = new TextView(this);
            // The tag holds the database ID that edit and delete pass on; the shown text is read
            // back separately.
            textView.setTag(keys[i]);

            textView.setText((CharSequence) messages.get(keys[i]));
            textView.setTextColor(Color.WHITE);
            textView.setMinHeight(40);
            // center vertical | left
            textView.setGravity(16 + 3);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.leftMargin = 5;
            linearLayout.addView((View) textView, layoutParams);
            linearLayout.setId(i);
            quickMessagesAdapter.addLayout(linearLayout);
        }
        listView.setAdapter(quickMessagesAdapter);
        listView.requestLayout();
        listView.getParent().requestLayout();
    }

    /**
     * Request codes: 0 (add) closes and restarts this screen in manage mode so the list is
     * rebuilt, 2 returns RESULT_OK (-1) and closes, 25 comes from PausePinEntry, and 1 (edit)
     * reloads the map and rebuilds the list in place. Clearing appInBackground first keeps the
     * next onResume from prompting for the PIN.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            EASSync.appInBackground = false;
            // Checked before the switch, so with a wipe pending the screen closes whatever the
            // request code. unregisterReceiver throws if the receiver is not registered, hence the
            // ignored exception.
            if (PolicyManager.deviceWipePending) {
                try {
                    unregisterReceiver(this.screenReceiver);
                } catch (Exception e) {
                }
                this.finish();
                return;
            }
            switch (requestCode) {
                case 0: {
                    this.finish();
                    Intent intent2 = new Intent((Context) this, QuickMessagesView.class);
                    intent2.putExtra("ACTION", 0);
                    startActivity(intent2);
                    break;
                }
                case 2: {
                    this.setResult(-1);
                    this.finish();
                    break;
                }
                case 25: {
                    if (!PolicyManager.deviceWipePending) break;
                    try {
                        this.unregisterReceiver(this.screenReceiver);
                    } catch (Exception e) {
                    }
                    this.finish();
                    break;
                }
                case 1: {
                    this.loadQuickMessages();
                    this.refreshList();
                }
            }
        } catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Item 1 opens the editor with ACTION 1 plus the row's ID and text under request code 1, so
     * the result reloads the list; item 2 asks for delete confirmation. True is returned for any
     * item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        LinearLayout linearLayout = (LinearLayout) this.findViewById((int) this.selectedViewId);
        String key = (String) linearLayout.getChildAt(0).getTag();
        String message = ((TextView) linearLayout.getChildAt(0)).getText().toString();
        switch (menuItem.getItemId()) {
            case 1: {
                Intent intent = new Intent(this.context, AddEditQuickMessages.class);
                intent.putExtra("ACTION", 1);
                intent.putExtra("SELECTED_ID", key);
                intent.putExtra("SELECTED_MSG", message);
                startActivityForResult(intent, 1);
                return true;
            }
            case 2: {
                this.confirmDelete(key);
            }
        }
        return true;
    }

    /**
     * The map must be created before loadQuickMessages fills it, and refreshList must run after
     * loading. Click listeners and the context menu are attached only when messages exist, so the
     * placeholder row never acts as a message; manage mode also sets the cache colour hint to 0
     * (transparent).
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate((Bundle) bundle);
        EASSync.appInBackground = false;
        this.setContentView(R.layout.view_quickmessages);
        this.messages = new HashMap();
        this.loadQuickMessages();
        if (this.getIntent() != null) {
            this.action = this.getIntent().getIntExtra("ACTION", 0);
        }
        this.refreshList();
        String debugInfo = "mAction::" + this.action + " quickMessages::" + this.messages;
        if (this.action == 0) {
            if (this.messages != null && this.messages.size() != 0) {
                ListView listView = (ListView) this.findViewById(R.id.listQuickMessages);
                listView.setCacheColorHint(0);
                listView.setOnItemClickListener(new QuickMessagesEditClickListener(this));
                this.registerForContextMenu(listView);
            }
        } else if (this.action == 1 && this.messages != null && this.messages.size() != 0) {
            ListView listView = (ListView) this.findViewById(R.id.listQuickMessages);
            listView.setOnItemClickListener(new QuickMessagesPickClickListener(this));
            this.registerForContextMenu(listView);
        }
    }

    /**
     * Adds items only when messages exist. Item IDs 1 (edit) and 2 (delete) must match the cases
     * in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        if (this.messages != null && this.messages.size() != 0) {
            this.selectedViewId = ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).targetView.getId();
            contextMenu.clear();
            contextMenu.add(0, 1, 0, R.string.calevent_edit);
            contextMenu.add(0, 2, 0, R.string.menu_delete);
        }
    }

    /**
     * isLocked is reset only when the last onPause was not part of finishing. The receiver may
     * already have been unregistered by the back key or onActivityResult, so that failure is
     * ignored.
     */
    protected void onDestroy() {
        if (!this.wasFinishing) {
            SyncSchedules.isLocked = false;
        }
        EASController.syncEnabled = true;
        try {
            this.unregisterReceiver(this.screenReceiver);
        } catch (Exception e) {
            // empty catch block
        }
        super.onDestroy();
    }

    /**
     * Any key press turns sync off; only the back key turns it on again and unregisters the
     * receiver before default handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        EASController.syncEnabled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                try {
                    EASController.syncEnabled = true;
                    this.unregisterReceiver(this.screenReceiver);
                } catch (Exception ex) {
                    // empty catch block
                }
                return super.onKeyDown(keyCode, keyEvent);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 67 is KeyEvent.KEYCODE_DEL. With a row selected it asks to delete that row and consumes the
     * event; with none selected it returns false without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        switch (keyCode) {
            case 67: {
                try {
                    ListView listView = (ListView) this.findViewById(R.id.listQuickMessages);
                    if (listView.getSelectedView() != null) {
                        LinearLayout selectedLayout = (LinearLayout) this.findViewById((int) listView.getSelectedItemId());
                        this.confirmDelete((String) selectedLayout.getChildAt(0).getTag());
                        handled = true;
                    }
                } catch (Exception exception) {
                }
                return handled;
            }
            default: {
                return super.onKeyUp(keyCode, keyEvent);
            }
        }
    }

    /**
     * Item IDs match onPrepareOptionsMenu: 0 add, 1 edit, 2 delete, 3 add to subject, 4 add to
     * body. For any ID but 0 the selected row's ID and text are read first; if no row resolves,
     * the resulting exception is caught and no action runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            String selectedId = "";
            String selectedMessage = "";
            if (menuItem.getItemId() != 0) {
                ListView listView = (ListView) this.findViewById(R.id.listQuickMessages);
                LinearLayout linearLayout = (LinearLayout) this.findViewById((int) listView.getSelectedItemId());
                String tag = (String) linearLayout.getChildAt(0).getTag();
                String text = ((TextView) linearLayout.getChildAt(0)).getText().toString();
                selectedId = tag;
                selectedMessage = text;
            }
            switch (menuItem.getItemId()) {
                case 0: {
                    // More than 19 means 20 or more entries: with 20 stored the warning shows and
                    // nothing opens, and with 19 the editor opens.
                    if (this.messages.size() > 19) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                .setTitle(R.string.label_new_quick_message)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.quick_message_maxlimit_warning)
                                .setPositiveButton(17039370, null);
                        builder.create().show();
                        return true;
                    }
                    Intent intent = new Intent(this.context, AddEditQuickMessages.class);
                    intent.putExtra("ACTION", 0);
                    // Request code 0 makes onActivityResult restart this screen once the editor
                    // returns.
                    this.startActivityForResult(intent, 0);
                    break;
                }
                case 1: {
                    Intent intent = new Intent(this.context, AddEditQuickMessages.class);
                    intent.putExtra("ACTION", 1);
                    intent.putExtra("SELECTED_ID", selectedId);
                    intent.putExtra("SELECTED_MSG", selectedMessage);
                    this.startActivityForResult(intent, 1);
                    break;
                }
                case 2: {
                    this.confirmDelete(selectedId);
                    break;
                }
                // In pick mode the selected text goes back with RESULT_OK (-1) under
                // ADD_QUICKMSG_SUB here, or ADD_QUICKMSG_BODY in case 4, and the screen closes.
                case 3: {
                    Intent dataBack = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ADD_QUICKMSG_SUB", selectedMessage);
                    dataBack.putExtras(bundle);
                    setResult(-1, dataBack);
                    finish();
                    break;
                }
                case 4: {
                    Intent dataBack = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ADD_QUICKMSG_BODY", selectedMessage);
                    dataBack.putExtras(bundle);
                    setResult(-1, dataBack);
                    finish();
                }
            }
        } catch (Exception ex) {
            // empty catch block
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * wasFinishing is saved for onDestroy, and appInBackground makes the next onResume run the PIN
     * check. setTime with the calendar's own time leaves it unchanged.
     */
    protected void onPause() {
        super.onPause();
        this.wasFinishing = this.isFinishing();
        EASSync.appInBackground = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        this.pausedAtMillis = calendar.getTimeInMillis();
    }

    /**
     * Empty list: only "add" in manage mode, and no menu at all in pick mode (false). Pick mode
     * with a selected row shows subject and body items; manage mode always shows add, with edit
     * and delete only when a row is selected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (this.messages == null || this.messages.size() == 0) {
            if (this.action != 1) {
                menu.add(0, 0, 0, R.string.caldayview_addnew)
                        .setIcon(android.R.drawable.ic_menu_add);
                return true;
            }
            return false;
        }
        ListView listView = (ListView) this.findViewById(R.id.listQuickMessages);
        if (this.action == 1) {
            if (listView.getSelectedView() == null) {
                return false;
            }
            menu.add(0, 3, 0, R.string.add_to_sub)
                    .setIcon(android.R.drawable.ic_menu_add);
            menu.add(0, 4, 0, R.string.add_to_body)
                    .setIcon(android.R.drawable.ic_menu_add);
        } else {
            if (listView.getSelectedView() == null) {
                menu.add(0, 0, 0, R.string.caldayview_addnew)
                        .setIcon(android.R.drawable.ic_menu_add);
                return true;
            }
            menu.add(0, 0, 0, R.string.caldayview_addnew)
                    .setIcon(android.R.drawable.ic_menu_add);
            menu.add(0, 1, 0, R.string.calevent_edit)
                    .setIcon(android.R.drawable.ic_menu_edit);
            menu.add(0, 2, 0, R.string.menu_delete)
                    .setIcon(android.R.drawable.ic_menu_delete);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The same receiver is registered for both SCREEN_ON and SCREEN_OFF. The PIN check runs only
     * when appInBackground is still set from onPause; onCreate and onActivityResult clear it, so a
     * first start or a return from a child screen never prompts.
     */
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        this.registerReceiver(this.screenReceiver, intentFilter);
        intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        this.registerReceiver(this.screenReceiver, intentFilter);
        if (EASSync.appInBackground) {
            EASSync.appInBackground = false;
            AccountSettingsDb accountSettingsDb = new AccountSettingsDb(this);
            try {
                long timeoutMillis = 0;
                Cursor cursor = accountSettingsDb.queryAccount("DB_EAS_ACCOUNT");
                // The result of moveToFirst is not checked; an empty account table makes the reads
                // below throw, which is caught, and no prompt is shown.
                cursor.moveToFirst();
                String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
                int rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
                int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
                String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
                // inactivity timeout is in minutes for 2.5 servers, otherwise in seconds
                if (inactiveTime > 0) {
                    if (serverType.equals("2.5")) {
                        timeoutMillis = inactiveTime * 60 * 1000;
                    } else {
                        // For example, inactiveTime 5 gives 300000 ms on a "2.5" server and 5000
                        // ms otherwise. With no inactivity time and rememberPin 3, the timeout is
                        // 180000 ms; with any other value it stays 0.
                        timeoutMillis = inactiveTime * 1000;
                    }
                } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
                    timeoutMillis = rememberPin * 60 * 1000;
                }
                cursor.close();
                Calendar calendar = Calendar.getInstance();
                long nowMillis = calendar.getTimeInMillis();
                long elapsedMillis = nowMillis - this.pausedAtMillis;
                if (this.checkPinOnResume) {
                    this.checkPinOnResume = false;
                    // Prompts when a positive inactivity time has run out, or when inactiveTime is
                    // -1 and the rememberPin minutes have run out.
                    if (inactiveTime > 0 && elapsedMillis >= timeoutMillis || inactiveTime == -1 && elapsedMillis >= timeoutMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
                        EASSync.pinPromptActive = true;
                        if (EASSync.deviceWipeThreshold == -1) {
                            EASSync.deviceWipeThreshold = 3;
                        }
                        EASSync.pinSource = 1;
                        this.startActivityForResult(new Intent(this, (Class) PausePinEntry.class), 25);
                    }
                } else if (rememberPin == 0 || rememberPin == 24 && !lastLogin.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))) || elapsedMillis >= timeoutMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
                    // Reached when checkPinOnResume is false. It prompts always for rememberPin 0;
                    // for 24 when LAST_LOGIN differs from today's day of month (stored "14", today
                    // 15 prompts); and for 1, 3 or 5 once that many minutes have passed.
                    EASSync.pinPromptActive = true;
                    if (EASSync.deviceWipeThreshold == -1) {
                        EASSync.deviceWipeThreshold = 3;
                    }
                    EASSync.pinSource = 1;
                    // Request code 25 lets onActivityResult close the screen if the PIN entry left
                    // a wipe pending; an unset wipe threshold (-1) defaults to 3 first.
                    this.startActivityForResult(new Intent(this, (Class) PausePinEntry.class), 25);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                accountSettingsDb.close();
            }
        }
    }
}
