/*
 * Lets the user pick a meeting time zone from a single-choice list and stores the chosen position
 * in the DB_TIMEZONE table. onCreate fills the list from MEETING_TIMEZONE_NAME and checks the
 * previously saved row. A click updates selectedIndex and runs TimeZoneUpdateRunnable. The save
 * menu item writes selectedIndex, creating the table on first save, then clears the cached
 * SyncSchedules time-zone fields and has EasTimeZoneHelper reload its index before closing.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.SelectionDatabase;
import com.galmeren.eas.prefs.SyncSchedules;

public class RTimeZone extends ListActivity {
    Context context;
    ListView listView;
    String[] timeZoneNames;
    /**
     * List position to be saved; it starts at the saved index, or at 0 when none was loaded, and
     * changes on each click.
     */
    int selectedIndex;

    /**
     * Returns the stored SELECTEDID, or -1 if the read throws; the database is closed in both
     * cases.
     */
    private int loadSavedTimeZone() {
        SelectionDatabase selectionDatabase;
        selectionDatabase = new SelectionDatabase(this.getApplicationContext());
        try {
            this.getApplicationContext();
            return selectionDatabase.getSelectedId("DB_TIMEZONE");
        } catch (Exception exc) {
            exc.printStackTrace();
            return -1;
        } finally {
            selectionDatabase.close();
        }
    }

    final void showTimeZoneWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle((CharSequence) "Time Zome")
                .setMessage((CharSequence) "Please make sure that device time zone and application both should be same.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(17039370, new TimeZoneNoOpDialogListener(this));
        builder.create().show();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;
        this.timeZoneNames = this.getResources().getStringArray(R.array.MEETING_TIMEZONE_NAME);
        this.setListAdapter(new ArrayAdapter<>((Context) this, R.layout.single_choice_list, this.timeZoneNames));
        this.listView = this.getListView();
        this.listView.setItemsCanFocus(false);
        // 1 is ListView.CHOICE_MODE_SINGLE, so checking one row clears the previous check.
        this.listView.setChoiceMode(1);
        int tempIndex = this.loadSavedTimeZone();
        if (tempIndex >= 0) {
            // List position and stored index are the same: MEETING_TIMEZONE_NAME runs parallel
            // to TimeZone_Value, which loadTimeZoneIndex reads with the stored index.
            this.setSelection(tempIndex);
            this.listView.setItemChecked(tempIndex, true);
            this.selectedIndex = tempIndex;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.timezone_menu, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each click records the position and runs TimeZoneUpdateRunnable on the UI thread; nothing is
     * stored until the save menu item is chosen.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Log.d("TIme ZOne", "position: " + position);
        this.selectedIndex = position;
        if (this.selectedIndex >= 0) {
            this.runOnUiThread(new TimeZoneUpdateRunnable(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default:
                return super.onOptionsItemSelected(menuItem);
            case R.id.save_timezone:
                SelectionDatabase selectionDatabase = new SelectionDatabase(this.getApplicationContext());
                try {
                    // If nothing was clicked, selectedIndex holds the saved index, or 0 if none was saved.
                    int index = this.selectedIndex;
                    String[] columns = new String[]{"SELECTEDID", "OVERRIDE"};
                    // Saving position 12 writes SELECTEDID "12" and OVERRIDE "0".
                    String[] values = new String[]{"", ""};
                    Log.d("TIme ZOne", "index: " + this.selectedIndex);
                    values[0] = "" + index;
                    values[1] = "0";
                    this.getApplicationContext();
                    // A count of -1 is treated as a missing table, which is created with a single
                    // row; otherwise updateAll overwrites every existing row with the new values.
                    if (selectionDatabase.countMatches("DB_TIMEZONE") == -1) {
                        this.getApplicationContext();
                        selectionDatabase.execSql("create table DB_TIMEZONE( SELECTEDID INTEGER(1), OVERRIDE INTEGER(1) )");
                        selectionDatabase.insertRow("DB_TIMEZONE", columns, values);
                    } else {
                        selectionDatabase.updateAll("DB_TIMEZONE", columns, values);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    selectionDatabase.close();
                }
                // The cached time-zone data is cleared so it is rebuilt; the new index is written
                // above before loadTimeZoneIndex reads it.
                SyncSchedules.timeZoneData = "";
                SyncSchedules.timeZoneFields = null;
                SyncSchedules.encodedTimeZone = "";
                EasTimeZoneHelper.getInstance((Context) this.context).loadTimeZoneIndex();
                this.finish();
                return true;
            // Closes without writing, so clicks made on this screen are dropped and the stored
            // index stays as it was.
            case R.id.discard_timezone:
                this.finish();
                return true;
        }
    }
}
