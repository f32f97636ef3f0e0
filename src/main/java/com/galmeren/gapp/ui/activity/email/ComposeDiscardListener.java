/*
 * Dialog button handler that abandons the composed message: it restores the original sender on the
 * mail bean, unregisters the screen receiver, reports a result for composeType 4, then finishes
 * the compose activity.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ComposeDiscardListener implements DialogInterface.OnClickListener {
	
	final ComposeEmail email;
	
	ComposeDiscardListener(ComposeEmail email) {
		this.email = email;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		if(email.originalFrom != null && email.mailBean != null) {
			email.mailBean.setFrom(email.originalFrom);
		}
		
		//Unregistering screen receiver
		try {
			// Unregistering a receiver that is not registered throws, so the failure is swallowed
			// and finish still runs.
			email.unregisterReceiver(email.screenReceiver);
		} catch (Exception e) {
			//Do nothing
		}
		
		if (email.composeType == 4) {
			Intent callbackIntent =  new Intent ();
			callbackIntent.putExtra("MAIL_SEND_ACTION", 0);
			email.setResult(Activity.RESULT_OK, callbackIntent);
		}
		
		email.finish();
	}
}
