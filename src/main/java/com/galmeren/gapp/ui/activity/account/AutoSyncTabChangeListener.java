/*
 * Tab change handler for the auto-sync screen. It shifts the static current tab tag into
 * previousTabTag, stores the new tag, and switches the header label between direct push and
 * scheduled sync. It then reloads the matching sync bean into the settings activity and re-selects
 * the radio for it. Other handlers read currentTabTag to decide which sync mode to write.
 */
package com.galmeren.gapp.ui.activity.account;

import android.widget.TabHost;
import android.widget.TextView;

import com.galmeren.gapp.ui.activity.R;

final class AutoSyncTabChangeListener implements TabHost.OnTabChangeListener {

	private final TextView label;
	final AutoSyncSettings settings;
	
    AutoSyncTabChangeListener(AutoSyncSettings settings, TextView label) {
		this.settings = settings;
		this.label = label;
	}
    public void onTabChanged(String tabId) {
    	String text = "tabId 000000.."+tabId;
    	AutoSyncSettings.logState();
        AutoSyncSettings.previousTabTag = AutoSyncSettings.currentTabTag;
        AutoSyncSettings.currentTabTag = tabId;
        if (tabId == "tab_DP") {
        	label.setText(R.string.autosync_directpush);
        }
        else if (AutoSyncSettings.currentTabTag == "tab_SYNC") {
        	label.setText(R.string.autosync_scheduledsync);
        }
        if (tabId.equalsIgnoreCase("tab_DP")) {
        	// An enabled flag other than 0 or 1 leaves syncBean as it was before selectRadioFor
        	// runs.
        	if(settings.directPushEnabled==1) {
        		settings.syncBean = settings.loadSyncBean("DirectPush");
        	}
        	else if(settings.directPushEnabled==0) {
        		settings.syncBean = settings.loadSyncBean("DirectPush");
        	}
        	settings.selectRadioFor(settings.syncBean);
        }
        else if (tabId.equalsIgnoreCase("tab_SYNC")) {
        	if(settings.scheduledSyncEnabled==1) {
        		settings.syncBean = settings.loadSyncBean("ScheduleSync");
        	}
        	else if(settings.scheduledSyncEnabled==0) {
        		settings.syncBean = settings.loadSyncBean("ScheduleSync");
        	}
        	settings.selectRadioFor(settings.syncBean);
        }
   }
}
