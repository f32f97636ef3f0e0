/*
 * Dialog button handler that reads the checked rows of a choice dialog and sets contactFilters to
 * 0 for row 0 or to 1 for row 1.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class SyncModeClickListener implements DialogInterface.OnClickListener {
	final SettingsExpList settings;
	SyncModeClickListener(SettingsExpList s) {
		super();
		settings = s;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ListView lv = ((AlertDialog)dialog).getListView();
		
		// Row 0 is tested first; if neither row is checked, contactFilters keeps its previous
		// value.
		if (lv.getCheckedItemPositions().get(0)) { 		
			settings.contactFilters = 0;              
		} else if (lv.getCheckedItemPositions().get(1)) { 		
			settings.contactFilters = 1;    
		}
		
	}

}
