package com.galmeren.gapp.ui.activity;

import android.content.DialogInterface;

/**
 * A click listener to apply the selected options.
 */
final class AlertStatusClickListener implements DialogInterface.OnClickListener {

   private final AlertStatus alertStatus;

   AlertStatusClickListener(AlertStatus alertStatus) {
      this.alertStatus = alertStatus;
   } // end AlertStatusClickListener()

   /**
    * Applies the selected options from the AlertStatus screen; the toggle state is only placed in
    * a log string.
    */
   public void onClick(DialogInterface dialog, int whichButton) {
      String logText = "tglDP.isChecked().." +
         alertStatus.directPushBox.isChecked();
      AlertStatus.logCall();
      alertStatus.apply();
   } // end onClick()
} // end AlertStatusClickListener class
