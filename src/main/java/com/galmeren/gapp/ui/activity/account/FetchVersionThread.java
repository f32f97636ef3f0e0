/*
 * Background thread that prepares an account and then starts its validation. It clears pingDone
 * and syncPending, sets syncInProgress and puts the account in test mode. When both oldServer and
 * the protocol version are non-blank, it also clears notifications, stops the alert ringtone,
 * resets the database and saves the sync settings. It then rewrites the periodic sync rows,
 * defaults the protocol version, saves the account type and policy, encrypts the password when
 * needed and calls startAccountValidation. The cipher is set up first and released in the finally
 * block, which also closes the database.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.NotificationManager;
import android.content.Context;

import com.galmeren.eas.account.EasSetup;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.eas.service.SyncScheduler;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.ProviderList;

final class FetchVersionThread extends Thread {
	final AccountSettings settings;
	FetchVersionThread(AccountSettings a) {
		super();
		settings = a;
	}
	
	@Override
	public void run()
	{
		AccountSettingsDb database = new AccountSettingsDb(settings.appContext);
        try {
        	
        	try {
        		// A cipher setup failure is only printed, and the thread carries on to the steps
        		// below.
        		SyncSchedules.initCipher();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
             		 	
    		PingHandler.pingDone = false;
    		SyncScheduler.syncPending = false;
    		EASSync.syncInProgress = true;
    		boolean rr = EASSync.syncInProgress;

            settings.account.setTestMode(1);
            			
            if (settings.oldServer.trim().length() > 0) {
            	
            	if (settings.account.getProtocolVersion().trim().length() > 0) {
            	
	            	// Remove any notification
		            NotificationManager nm = (NotificationManager)settings.getSystemService(Context.NOTIFICATION_SERVICE);
		            nm.cancelAll();
		            
		            // Stop ringtone
		            try {
		                if( PingService.alertRingtone.isPlaying() )
		                {
		                    PingService.alertRingtone.stop();
		                }
		            }
		            catch(Exception ex)
		            {
		            }
		            
		            EasSetup.getInstance();
		            EasSetup.resetDatabase(settings.appContext);
					AccountSettings.saveSyncSettings(settings);
            	}
			}
            
            // Existing periodic sync rows are deleted and count is reset to 0, so
            // savePeriodicSyncs runs on every pass and writes a fresh set.
            int count = database.countAccountRows("DB_EAS_PERIODIC_SYNC");
            if (count > 0) {
            	database.deleteAccountRows("DB_EAS_PERIODIC_SYNC");
            	count = 0;
            } 
            
            if (count == 0) {
				settings.savePeriodicSyncs();
			}       


            // An empty protocol version falls back to 2.5 before the account type and policy are
            // saved.
            if (settings.account.getProtocolVersion().trim().length() == 0)
            	settings.account.setProtocolVersion("2.5");
            
			String accountTypeMessage = " 888888 ProviderList.selectedProvider " + (int) ProviderList.selectedProvider;
			AccountSettings.noOp();

			settings.account.setAccountType(ProviderList.selectedProvider);
			PolicyManager.savePolicy(settings.account, settings.appContext);
			// Encrypt the stored password if it is not encrypted yet
			if (SyncSchedules.decryptText(settings.account.getPassword()) == null)
				settings.account.setPassword(SyncSchedules.encryptText(settings.account.getPassword()));		
			
			AccountSettings.startAccountValidation(settings);

      } finally {
    	  // This runs even when validation throws, so the database is closed and the cipher set up
    	  // at the start is released.
    	  database.close();
    	  SyncSchedules.releaseCipher();
        }
	}
}
