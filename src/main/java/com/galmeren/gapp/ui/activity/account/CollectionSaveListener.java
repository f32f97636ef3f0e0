package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.gapp.ui.activity.R;

/**
 * Save selected settings for full-synchronizaion.
 */
final class CollectionSaveListener implements DialogInterface.OnClickListener
{
    /**
     * Creates a new instance of the listener.
     * @param parent enclosing instance of this class.
     */
    CollectionSaveListener(final Settings parent,final AccountSettingsDb dAccess)
    {
        super();
        settings = parent;
        dataAccess = dAccess;
    }

    /**
     * Explodes the list of items which have been checked by the user.
     * @param dialog is the dialog with the list of options.
     * @param which is the button which has been clicked.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // This flag stays false unless at least one collection is chosen, and it decides whether
        // anything is saved.
        settings.enabled = false;
        final AlertDialog alert = (AlertDialog)dialog;
        final ListView list = alert.getListView();
        final SparseBooleanArray checked = list.getCheckedItemPositions();

        // Collect the selected collections.
        settings.statusText = "";
        String syncTypes = "";

        // When 'All' is checked the single items are not looked at, which gives statusText
        // "EMAIL,CONTACT,CALENDAR".
        if (checked.get(0)) { // 'Full Sync'
            settings.statusText = "EMAIL,CONTACT,CALENDAR";
            syncTypes = settings.getString(R.string.fullsync_all);
            settings.enabled = true;
        } else { // Items
            if (checked.get(1)) { // 'Full Sync Email'
                settings.statusText = "EMAIL";
                syncTypes = settings.getString(R.string.email_title);
                settings.enabled = true;
            }
            if (checked.get(2)) { // 'Full Sync Contact'
                // A comma is added only when text is already present; for example, Contact with
                // Calendar gives "CONTACT,CALENDAR".
                if (settings.statusText.trim().length() > 0) {
                    settings.statusText += ",";
                }
                settings.statusText += "CONTACT";
                // The labels shown to the user are joined the same way, but they are built
                // separately from the stored codes.
                if (syncTypes.length() != 0) {
                    syncTypes += ",";
                }
                syncTypes += settings.getString(R.string.contact_title);
                settings.enabled = true;
            }
            if (checked.get(3)) { // 'Full Sync Calendar'
                if (settings.statusText.trim().length() > 0) {
                    settings.statusText += ",";
                }
                settings.statusText += "CALENDAR";
                if (syncTypes.length() != 0) {
                    syncTypes += ",";
                }
                syncTypes += settings.getString(R.string.menu_calendar_label);
                settings.enabled = true;
            }
        }

        // If no options chosen, then do not enable full-synchronization.
        if (!settings.enabled) {
            // With nothing chosen, the warning's OK button reopens the selection dialog through
            // RetryDialogListener.
            final DialogInterface.OnClickListener dismiss =
                new RetryDialogListener(this);
            new AlertDialog.Builder(settings.context)
            .setTitle(R.string.title_account_setup)
            .setMessage(R.string.select_one_collection)
            .setNeutralButton(android.R.string.ok, dismiss)
            .create()
            .show();
        } else {
        	// Save recent changes to account-settings
            final String DEVICE_FIELDS[] = {
                    "COLLECTION"
                };
            final String DEVICE_VALUES[] = {
                    settings.statusText
                };
            // The first save inserts a row; any later save updates the existing one.
            if (dataAccess.countAccountRows("DB_EAS_SETTINGS") == 0) {
            	dataAccess.insertAccount("DB_EAS_SETTINGS",DEVICE_FIELDS,DEVICE_VALUES);
            	} else {
            		dataAccess.upsertAccount("DB_EAS_SETTINGS",DEVICE_FIELDS,DEVICE_VALUES);
                }
        }
    }

    /** The enclosing instance. */
    final Settings settings;
    private final AccountSettingsDb dataAccess;
}
