/*
 * Dialog button handler for a choice list on the compose screen: it records the chosen row as
 * sendOption and adjusts the body text and the command to match.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.gapp.ui.activity.R;

final class ComposeSendModeListener implements DialogInterface.OnClickListener {
	
	final ComposeEmail email;
	
	ComposeSendModeListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	    ListView list = ((AlertDialog)dialog).getListView();
		int which1 = list.getCheckedItemPosition();
		
		SparseBooleanArray checked = list.getCheckedItemPositions();
		
		// Only rows 0 and 1 set sendOption; if neither is checked, the previous value stays.
		if (checked.get(0)) {
			email.sendOption  = 0;
		} else if (checked.get(1)) {
			email.sendOption  = 1;
		}
		
		// Row 1 marks the body as saved, so choosing another row later clears the body.
		if(which1 == 1) {
			email.saved = true;
			EditText editText1 = (EditText) email.findViewById(R.id.txtComposeMail);
			String editTextBody = editText1.getText().toString();				
			editText1.setText(editTextBody);	//Setting the same text again fires the text watcher
		}
		else {
			// The body is cleared only once after row 1 was chosen, because saved is reset here.
			if (email.saved){
				email.saved = false;
			    ((EditText)email.findViewById(R.id.txtComposeMail)).setText("");
			}
			// SmartReply is used when the account type is 14 or the protocol version is anything
			// but "2.5".
			if((email.account.getAccountType() == 14) || (!email.account.getProtocolVersion().equals("2.5")))
				email.command = "SmartReply";
		}
	}
}
