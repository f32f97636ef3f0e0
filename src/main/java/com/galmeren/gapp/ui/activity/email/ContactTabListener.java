/*
 * Turns the compose screen's filterEnabled flag on only while the tab named tab_native, compared
 * ignoring case, is selected.
 */
package com.galmeren.gapp.ui.activity.email;

import android.widget.TabHost;

final class ContactTabListener implements TabHost.OnTabChangeListener {
	
	final ContactCompose compose;
	
	ContactTabListener(ContactCompose compose) {
		this.compose = compose;
	}
	
	
	public void onTabChanged(String tabName) {
		if(tabName.equalsIgnoreCase("tab_native"))
			compose.filterEnabled = true;
		else
			compose.filterEnabled = false;
	} 
}
