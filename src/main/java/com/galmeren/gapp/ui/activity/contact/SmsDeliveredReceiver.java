/*
 * Broadcast receiver for an SMS delivery report. It maps the result code to a delivered or
 * not-delivered string, shows it as a long toast centred horizontally, then finishes the SendSMS
 * activity.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.gapp.ui.activity.R;

final class SmsDeliveredReceiver extends BroadcastReceiver {
	 final SendSMS owner;
	  
	  SmsDeliveredReceiver(SendSMS sendSms) {
	    owner = sendSms;
	  }
	  
	@Override
	public final void onReceive(Context arg0, Intent arg1) {
    	// Any other result code leaves s blank, and the toast and finish still happen.
    	String s = "";
        switch (getResultCode())
          {
          case Activity.RESULT_OK:
            s = owner.getString(R.string.sms_delivered);
          break;
          case Activity.RESULT_CANCELED:
            s = owner.getString(R.string.sms_not_delivered);
          break;
          }
          Toast toast = Toast.makeText(owner.getBaseContext(), s, Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
          toast.show();
          owner.finish();
	}
}
