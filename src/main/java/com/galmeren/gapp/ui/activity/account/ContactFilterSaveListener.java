package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountSettingsDb;

/**
 * Save selected settings for contact-syncronization filters.
 */
final class ContactFilterSaveListener implements DialogInterface.OnClickListener
{
    /**
     * Creates a new instance of the listener.
     * @param parent enclosing instance of this class.
     */
    ContactFilterSaveListener(final Settings parent,final AccountSettingsDb dAccess)
    {
        super();
        settings = parent;
        dataAccess = dAccess;
    }

    /**
     * Saves the selected contact filter.
     * @param dialog is the dialog with the list of options.
     * @param which is the button which has been clicked.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
    	// Save recent changes to account-settings
        final String DEVICE_FIELDS[] = {
                "CONTACT_FILTERS"
            };
        // The value is stored as text, either "0" or "1" from the choice listener or whatever
        // value was set before.
        final String DEVICE_VALUES[] = {
                String.valueOf(settings.contactFilters)
            };
        // This always upserts; unlike the collection save, it never inserts when no settings row
        // exists yet.
        dataAccess.upsertAccount("DB_EAS_SETTINGS",DEVICE_FIELDS,DEVICE_VALUES);
    }

    /** The enclosing instance. */
    final Settings settings;
    private final AccountSettingsDb dataAccess;
}
