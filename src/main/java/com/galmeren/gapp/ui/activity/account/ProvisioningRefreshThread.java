/*
 * Runs settings.loadServerSettings() on its own thread so the server settings load happens off the
 * caller's thread.
 */
package com.galmeren.gapp.ui.activity.account;

final class ProvisioningRefreshThread extends Thread
{
    final SettingsExpList settings;

    ProvisioningRefreshThread(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void run()
    {
    	settings.loadServerSettings();
    }
}
