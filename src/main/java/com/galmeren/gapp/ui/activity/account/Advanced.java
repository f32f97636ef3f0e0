/*
 * Lets the user pick which data collections to sync, the auto-sync schedules and a mail filter,
 * then returns them to the caller as string extras in a result bundle. onCreate fills static
 * fields from the first DB_EAS_SETTINGS row or provider-based defaults, unless a save already
 * happened in this process. It then builds the button labels and wires the listener objects, which
 * each receive this activity. onPrepareDialog re-checks the dialog boxes from those fields. A
 * second flow guards the session: onPause records the time and sets EASSync.paused, onResume may
 * call checkPinRequired to launch PausePinEntry, and onActivityResult closes the screen if a
 * device wipe is pending.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProviderList;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

/**
 * Advanced used to set more advanced settings such as SYNCING FOLDERS/ADDRESS BOOK,schedules for direct push and other auto sync
 * and the mail filter for syncing latest items.
 */
public class Advanced extends Activity {
    
    /**
     * Static, so the values persist across instances while the process lives; onCreate and
     * onPrepareDialog recognise only the tokens EMAIL, CONTACT, CALENDAR and TASKS and ignore any
     * others.
     */
    static String syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
    /**
     * 1 means on; onPrepareDialog compares it with onValue, and onCreate with the literal 1.
     */
    static int directPush = 1;
    static int periodicSync = 1;
    /**
     * Stored 1-based: saveSettings sets the array index plus one, so the third show_mails_from
     * entry gives 3.
     */
    static int mailFilter = 0;
    
    /**
     * Once true, onCreate skips both the database load and the defaults, so a reopened screen
     * shows the last saved static values.
     */
    public static boolean settingsSaved = false;
    
    Context context;
    /**
     * Captured from isFinishing in onPause and read by onDestroy.
     */
    private boolean finishing;
    private final int offValue = 0;
    private final int onValue = 1;
    /**
     * When true, onPrepareDialog checks boxes from syncCollection; otherwise every box starts
     * checked.
     */
    boolean useStoredCollection = true;
    /**
     * Fallback that saveSettings uses when syncCollection is blank; onCreate sets it to the loaded
     * or default collection.
     */
    String defaultCollection = syncCollection;
    int recordCount = 0;
    /**
     * Set in onPause; checkPinRequired subtracts it from the current time to get the pause length.
     */
    long pausedAtMillis = 0;
    
    // PIN checking for pause intervals
    boolean pinCheckPending = false;
    
    //Screen on / screen off receiver
    BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    
    /**
     * Stores the chosen settings in the result and closes the screen.
     */
    static void saveSettings(Advanced advanced) {
        // Every value goes into the bundle as a string, including the integer flags, under the
        // keys read by the caller.
        Bundle bundle = new Bundle();
        String selectedFilter = (String) ((Spinner) advanced.findViewById(R.id.spnrAdvShowMail)).getSelectedItem();
        String[] filterNames = advanced.getResources().getStringArray(R.array.show_mails_from);
        // Maps the spinner text to its 1-based position by case-insensitive match; if nothing
        // matches, mailFilter keeps its previous value.
        for (int i = 0; i < filterNames.length; i++) {
            if (selectedFilter.equalsIgnoreCase(filterNames[i])) {
                mailFilter = i + 1;
                break;
            }
        }
        // A blank or whitespace-only collection falls back to defaultCollection, the value
        // onCreate last loaded or defaulted.
        if (syncCollection.trim().length() == 0) {
            syncCollection = advanced.defaultCollection;
        }
        Intent intent = new Intent();
        bundle.putString("SYNC_COLLECTION", syncCollection);
        bundle.putString("PERIODIC_SYNC", String.valueOf(periodicSync));
        bundle.putString("DIRECT_PUSH", String.valueOf(directPush));
        bundle.putString("MAIL_SETTINGS", String.valueOf(mailFilter));
        // Set before finishing so the next onCreate keeps these values instead of reloading them
        // from the database.
        settingsSaved = true;
        intent.putExtras(bundle);
        advanced.setResult(RESULT_OK, intent);
        advanced.finish();
    }
    
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Android delivers the result before onResume, so clearing paused here stops onResume
            // from running the PIN check again after PausePinEntry returns.
            EASSync.paused = false;
            
            if (PolicyManager.deviceWipePending) {
                try {
                    // unregisterReceiver throws if the receiver is not registered, so the
                    // exception is swallowed.
                    unregisterReceiver(screenReceiver);
                } catch (Exception ignore) {}
                finish();
            } else {
                
                // 25 is the request code checkPinRequired uses for PausePinEntry; that case falls
                // through into the empty default.
                switch (requestCode) {
                    case 25:
                        if (PolicyManager.deviceWipePending) {
                            try {
                                unregisterReceiver(screenReceiver);
                            } catch (Exception ignore) {}
                            finish();
                        }
                    
                    default:
                        
                }
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The helper is closed in the finally block even when setup throws.
        final AccountSettingsDb accountSettingsDb = new AccountSettingsDb(
                this.context);
        try {
            EASSync.paused = false;
            String tmpSyncFolders = "";
            String tmpSyncSchedules = "";
            
            setContentView(R.layout.advanced);
            final Button btn_advanced_folders = (Button) findViewById(R.id.btnAdvWhatToSync);
            btn_advanced_folders.requestFocus();
            
            // DATABASE QUERY
            final Cursor cursor;
            // Counted on every open, as onResume's PIN check depends on it.
            recordCount = accountSettingsDb
                    .countAccountRows("DB_EAS_SETTINGS");
            // Skipped after a save, so the values kept from saveSettings are shown again.
            if (!settingsSaved) {
                if (recordCount > 0) {
                    cursor = accountSettingsDb
                            .queryAccount("DB_EAS_SETTINGS");
                    // Only the first row is read.
                    cursor.moveToFirst();
                    syncCollection = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("COLLECTION"));
                    defaultCollection = syncCollection;
                    directPush = cursor.getInt(cursor
                            .getColumnIndexOrThrow("DIRECT_PUSH"));
                    periodicSync = cursor.getInt(cursor
                            .getColumnIndexOrThrow("PERIODIC_SYNC"));
                    mailFilter = cursor.getInt(cursor
                            .getColumnIndexOrThrow("EMAIL_FILTERS"));
                    cursor.close();
                } else {
                    // Providers 14, 15 and 16 default to a collection without TASKS; every
                    // provider gets push and periodic sync on and filter 2, which is spinner
                    // position 1.
                    if (ProviderList.selectedProvider == 14
                            || ProviderList.selectedProvider == 16
                            || ProviderList.selectedProvider == 15) {
                        syncCollection = "EMAIL,CONTACT,CALENDAR";
                    } else {
                        syncCollection = "EMAIL,CONTACT,CALENDAR,TASKS";
                    }
                    defaultCollection = syncCollection;
                    
                    directPush = 1;
                    periodicSync = 1;
                    
                    mailFilter = 2;
                }
            }
            
            // Turns tokens into a readable label, for example "EMAIL,CALENDAR" becomes the email
            // title, a comma, then the calendar label. An EMAIL token overwrites the text built so
            // far, while the other tokens append.
            final String[] createSync = syncCollection.split(",");
            for (int i = 0; i < createSync.length; i++) {
                
                if (createSync[i].equalsIgnoreCase("EMAIL")) {
                    tmpSyncFolders = getString(
                            R.string.email_title);
                } else if (createSync[i].equalsIgnoreCase("CONTACT")) {
                    if (tmpSyncFolders.length() == 0) {
                        tmpSyncFolders = getString(
                                R.string.contact_title);
                    } else {
                        tmpSyncFolders += ", "
                                + getString(
                                        R.string.contact_title);
                    }
                } else if (createSync[i].equalsIgnoreCase("CALENDAR")) {
                    if (tmpSyncFolders.length() == 0) {
                        tmpSyncFolders = getString(R.string.menu_calendar_label);
                    } else {
                        tmpSyncFolders += ", "+getString(R.string.menu_calendar_label);
                    }
                } else if (createSync[i].equalsIgnoreCase("TASKS")) {
                    if (tmpSyncFolders.length() == 0) {
                        tmpSyncFolders = getString(R.string.menu_tasks_label);
                    } else {
                        tmpSyncFolders += ", "+getString(R.string.menu_tasks_label);
                    }
                }
            }
            
            btn_advanced_folders.setText(tmpSyncFolders);
            btn_advanced_folders.setOnClickListener(new AdvancedShowFirstDialogListener(this));

            /**
             * SYNC SCHEDULE SECTION
             */
            final Button btn_advanced_sync = (Button) findViewById(R.id.btnAdvAutoSync);
            // tmpSyncFolders is reused to hold the periodic message. Push and periodic both on
            // give "push,periodic". Only periodic gives the periodic message. Only push gives the
            // push message. Both off give no_schedules.
            tmpSyncSchedules = "";
            tmpSyncFolders = getString(R.string.periodic_sync_message);
            if (directPush == 1) {
                tmpSyncSchedules = getString(R.string.direct_push_message);
            }
            if (periodicSync == 1) {
                if (tmpSyncSchedules.length() != 0) {
                    tmpSyncSchedules += ","+tmpSyncFolders;
                    tmpSyncFolders = tmpSyncSchedules;
                }
            } else {
                tmpSyncFolders = tmpSyncSchedules;
            }
            if (tmpSyncFolders.length() == 0) {
                tmpSyncFolders = getString(R.string.no_schedules);
            }
            btn_advanced_sync.setText(tmpSyncFolders);
            btn_advanced_sync.setOnClickListener(new AdvancedShowSecondDialogListener(this));

            /**
             * SHOW MAIL FILTERS SECTION
             */
            final Spinner spn_advanced_email_filter = (Spinner) findViewById(R.id.spnrAdvShowMail);
            final ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(this, R.array.show_mails_from,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn_advanced_email_filter.setAdapter(adapter);
            /*
             * Saved filter values start at 1 while spinner positions
             * start at 0
             */
            spn_advanced_email_filter.setSelection(mailFilter - 1);

            /**
             * CANCEL BUTTON
             */
            Button btn_advanced_cancel = (Button) findViewById(R.id.btnAdvDiscard);
            // Each listener gets this activity so it can work with its fields and dialogs.
            btn_advanced_cancel.setOnClickListener(new AdvancedCancelListener(
                    this));
            
            /**
             * SAVE BUTTON
             */
            Button btn_advanced_save = (Button) findViewById(R.id.btnAdvSave);
            btn_advanced_save
                    .setOnClickListener(new AdvancedUnregisterListener(this));
            
        } catch (final Exception e) {
            // Errors are only printed, so the screen may show partly set up.
            e.printStackTrace();
        } finally {
            accountSettingsDb.close();
        }
    }
    
    /**
     * Id 0 builds the what-to-sync dialog and id 1 the auto-sync dialog; any other id returns
     * null. The Activity caches managed dialogs, so the checkbox state is refreshed in
     * onPrepareDialog, not here.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        boolean defaultBool;
        AlertDialog.Builder builder;
        
        // Providers 14, 15 and 16 get the what_to_sync_zl item list instead of what_to_sync.
        if (ProviderList.selectedProvider == 14
                || ProviderList.selectedProvider == 16
                || ProviderList.selectedProvider == 15) {
            defaultBool = true;
        } else {
            defaultBool = false;
        }
        
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.what_sync)
                        .setMultiChoiceItems(
                                defaultBool ? R.array.what_to_sync_zl
                                        : R.array.what_to_sync,
                                null,
                                new SelectAllItemsListener(this))
                        .setPositiveButton(getString(R.string.ok_button),
                                new WhatToSyncDialogListener(this))
                        .setNegativeButton(getString(R.string.cancel_button),
                                new AdvancedNoopClickListener(this)).create();
                break;
            
            case 1:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.auto_sync);
                builder.setMultiChoiceItems(R.array.auto_sync, null,
                        new AdvancedNoopChoiceListener(this));
                builder.setPositiveButton(
                        getString(R.string.ok_button),
                        new AdvancedSyncDialogListener(this));
                builder.setNegativeButton(
                        getString(R.string.cancel_button),
                        new AdvancedEmptyDialogListener(this));
                dialog = builder.create();
                break;
        }
        
        return dialog;
    }
    
    @Override
    protected void onDestroy() {
        // Clears the lock only when the activity was not finishing at its last pause.
        if (finishing == false) {
            SyncSchedules.isLocked = false;
        }
        
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        
        switch (keyCode) {
            // Back unregisters the receiver before default handling; the later unregister in
            // onDestroy then throws and is ignored.
            case KeyEvent.KEYCODE_BACK:
                try {
                    unregisterReceiver(screenReceiver);
                } catch (Exception ignore) {
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        finishing = isFinishing();
        // Marks the session paused so the next onResume runs the PIN check.
        EASSync.paused = true;
        
        /* Get the current time and set it on the calendar so we
         * can compare the time with the inactivity time
         */
        Calendar now = Calendar.getInstance();
        now.setTime(now.getTime());
        // Pause start in epoch milliseconds, compared with the current time on resume.
        pausedAtMillis = now.getTimeInMillis();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ListView lv;
        boolean[] checkedItems;
        super.onPrepareDialog(id, dialog);
        lv = ((AlertDialog) dialog).getListView();
        switch (id) {
            case 0:
                // Index 0 is a select-all row; indexes 1 to 4 stand for EMAIL, CONTACT, CALENDAR
                // and TASKS.
                String[] checkBoxCollection = syncCollection.split(",");
                checkedItems = new boolean[5];
                
                if (useStoredCollection) {
                    for (int i = 0; i < checkBoxCollection.length; i++) {
                        
                        if (checkBoxCollection[i]
                                .equalsIgnoreCase("EMAIL")) {
                            checkedItems[1] = true;
                        } else if (checkBoxCollection[i]
                                .equalsIgnoreCase("CONTACT")) {
                            checkedItems[2] = true;
                        } else if (checkBoxCollection[i]
                                .equalsIgnoreCase("CALENDAR")) {
                            checkedItems[3] = true;
                        } else if (checkBoxCollection[i]
                                .equalsIgnoreCase("TASKS")) {
                            checkedItems[4] = true;
                        }
                    }
                    if (checkedItems[1] && checkedItems[2]
                            && checkedItems[3]
                            && checkedItems[4]) {
                        
                        // Select-all is checked when all four are set; for providers 14, 15 and
                        // 16, the first three are enough.
                        checkedItems[0] = true;
                    } else if (ProviderList.selectedProvider == 14
                            || ProviderList.selectedProvider == 16
                            || ProviderList.selectedProvider == 15) {
                        if (checkedItems[1] && checkedItems[2]
                                && checkedItems[3]) {
                            checkedItems[0] = true;
                        }
                    }
                } else {
                    // Otherwise all boxes start checked
                    checkedItems = new boolean[] { true, true, true, true,
                            true };
                }
                
                // The loop runs to the list's item count and indexes a five-element array.
                for (int i = 0; i < lv.getCount(); i++) {
                    lv.setItemChecked(i, checkedItems[i]);
                }
                break;
            
            case 1:
                // Index 0 reflects direct push and index 1 periodic sync.
                checkedItems = new boolean[2];
                if (directPush == onValue) {
                    checkedItems[0] = true;
                }
                if (periodicSync == onValue) {
                    checkedItems[1] = true;
                }
                for (int i = 0; i < lv.getCount(); i++) {
                    lv.setItemChecked(i, checkedItems[i]);
                }
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The same receiver is registered for screen-on and screen-off on every resume; onDestroy,
        // back and onActivityResult unregister it.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        final IntentFilter filter2 = new IntentFilter(
                Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter2);
        
        /* If we launched the PINEntry, we need to check if we still
         * have a valid session
         */
        if (recordCount > 0 && EASSync.paused) {
            // Runs only when an account settings row exists and the pause flag is still set.
            checkPinRequired();
        }
    }
    
    // Asks for the PIN again when the pause outlasted the allowed time
    private void checkPinRequired() {
        // Cleared first so a later resume does not repeat the check.
        EASSync.paused = false;
        AccountSettingsDb accountSettingsDb = new AccountSettingsDb(context);
        
        try {
            // Reads the first account row for last login, remember-PIN timeout, inactivity time
            // and server type.
            final Cursor cursor = accountSettingsDb
                    .queryAccount("DB_EAS_ACCOUNT");
            cursor.moveToFirst();
            String date = cursor.getString(cursor
                    .getColumnIndexOrThrow("LAST_LOGIN"));
            int timeout = cursor.getInt(cursor
                    .getColumnIndexOrThrow("REMEMBER_PIN"));
            int inactiveTime = cursor.getInt(cursor
                    .getColumnIndexOrThrow("INACTIVE_TIME"));
            String version = cursor.getString(cursor
                    .getColumnIndexOrThrow("SERVER_TYPE"));
            long comparisonMillis;
            
            /* We use either the inactive time or the
             * 'remember session' time set on the account
             * to do our comparison time.
             * Otherwise we use 'remember time'
             */
            if (inactiveTime > 0) {
                // Server type "2.5" treats the inactivity time as minutes, so 5 gives 300000 ms;
                // other types treat it as seconds, so 5 gives 5000 ms.
                if (version.equals("2.5")) {
                    comparisonMillis = inactiveTime * 60 * 1000;
                } else {
                    comparisonMillis = inactiveTime * 1000;
                }
            } else if (timeout == 1 || timeout == 3 || timeout == 5) {
                // Timeouts 1, 3 and 5 count as minutes, so 3 gives 180000 ms; any other timeout
                // gives 0, which every pause meets.
                comparisonMillis = timeout * 60 * 1000;
            } else {
                comparisonMillis = 0;
            }
            cursor.close();
            
            // Current time
            Calendar now = Calendar.getInstance();
            /* This will be the number of milliseconds the
             * service has been paused
             */
            long pausePeriod = now.getTimeInMillis() - pausedAtMillis;
            
            // The pending path requires a positive inactivity time reached, or inactivity -1 with
            // a 1, 3 or 5 minute timeout reached.
            if (pinCheckPending) {
                pinCheckPending = false;
                if ((inactiveTime > 0 && pausePeriod >= comparisonMillis)
                        || (inactiveTime == -1
                        && pausePeriod >= comparisonMillis
                        && (timeout == 1 || timeout == 3 || timeout == 5))) {
                    // Marks a PIN request, sets the wipe threshold to 3 if it is still -1, and
                    // starts PausePinEntry with request 25.
                    EASSync.pinRequested = true;
                    if (EASSync.deviceWipeThreshold == -1) {
                        EASSync.deviceWipeThreshold = 3;
                    }
                    EASSync.pinEntryMode = 1;
                    startActivityForResult(new Intent(this,
                            PausePinEntry.class),
                            25);
                }
            } else if (timeout == 0
                    || (timeout == 24 && !(date.equals(String.valueOf(now
                    .get(Calendar.DAY_OF_MONTH)))))
                    || (pausePeriod >= comparisonMillis
                    && (timeout == 1 || timeout == 3 || timeout == 5))) {
                
                // Reached when the timeout is 0, or 24 with LAST_LOGIN not equal to today's day of
                // month (for example "14" on the 15th), or when a 1, 3 or 5 minute timeout has
                // passed.
                EASSync.pinRequested = true;
                
                if (EASSync.deviceWipeThreshold == -1) {
                    EASSync.deviceWipeThreshold = 3;
                }
                EASSync.pinEntryMode = 1;
                startActivityForResult(new Intent(this, PausePinEntry.class),
                        25);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed even when the query or a column lookup throws.
            accountSettingsDb.close();
        }
    }
    
}
