/*
 * Broadcast receiver for an SMS send report. It maps the result code, success or one of four
 * SmsManager error codes, to a string resource and shows it as a long toast centred horizontally.
 * It then finishes the SendSMS activity whatever the outcome.
 */
package com.galmeren.gapp.ui.activity.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.gapp.ui.activity.R;

final class SmsSentReceiver extends BroadcastReceiver {
	final SendSMS owner;
	
	SmsSentReceiver(SendSMS sendSms) {
	    owner = sendSms;
	  }
	  
	@Override
	public final void onReceive(Context arg0, Intent arg1) {
    	// An unlisted code leaves s blank but still toasts and finishes.
    	String s = "";
        switch (getResultCode())
          {
          case Activity.RESULT_OK:
            s = owner.getString(R.string.sms_sent);
          break;
          case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            s = owner.getString(R.string.generic_failure);
          break;
          case SmsManager.RESULT_ERROR_NO_SERVICE:
            s = owner.getString(R.string.no_service);
          break;
          case SmsManager.RESULT_ERROR_NULL_PDU:
            s = owner.getString(R.string.null_pdu);
          break;
          case SmsManager.RESULT_ERROR_RADIO_OFF:
            s = owner.getString(R.string.radio_off);
          break;
          }
          Toast toast = Toast.makeText(owner.getBaseContext(), s, Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
          toast.show();
          owner.finish();
	}
}
