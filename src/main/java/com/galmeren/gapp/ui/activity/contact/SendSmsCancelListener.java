/*
 * setResult has to come before finish for the result to reach the starting activity. The which
 * argument is ignored.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the SMS screen with a positive result.
 *
 */
final class SendSmsCancelListener implements DialogInterface.OnClickListener {

	final  SendSMS owner;

	SendSmsCancelListener(SendSMS sendSms) {
		owner = sendSms;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.setResult(Activity.RESULT_OK);
		owner.finish();
	}
}
