/*
 * Runs settings.loadOwnedItems() and drops any exception it throws, so the caller is never
 * interrupted by a failure.
 */
package com.galmeren.gapp.ui.activity.account;

final class SettingsRefreshRunnable implements Runnable
{
    final SettingsExpList settings;

    SettingsRefreshRunnable(SettingsExpList Settings)
    {
        settings= Settings;
    }

    public final void run()
    {
    	try{   
    		 settings.loadOwnedItems();}
         catch(Exception e){} 
    }
}
