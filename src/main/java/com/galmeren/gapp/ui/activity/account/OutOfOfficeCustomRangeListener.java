/*
 * A click listener for the custom range radio. It sets oofState to 2, unchecks the always radio
 * and opens OutOfOfficeDatePicker for a result. The picker is filled in with the host's saved
 * start and end date and time.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

final class OutOfOfficeCustomRangeListener implements View.OnClickListener {
    final OutOfOffice host;
    private final RadioButton alwaysRadio;
    private final RadioButton customRangeRadio;
    
    OutOfOfficeCustomRangeListener(OutOfOffice host, RadioButton alwaysRadio, RadioButton customRangeRadio) {
        this.host=host;
        this.alwaysRadio=alwaysRadio;
        this.customRangeRadio=customRangeRadio;
    }
    
    /*
     * Launch a child activity to get start and end date/time for an OOF date range.
     */
    public final void onClick(View v) {
        
        // Both fields are set before the picker opens, so oofState and datesEdited stay set even
        // if the user cancels the picker.
        host.oofState = 2;
        host.datesEdited = true;
        
        alwaysRadio.setChecked(false);
        // The four extras let the picker open with the values saved earlier. Request code 1 sets
        // this result apart from the settings screen's result, which uses request code 0.
        Intent intent = new Intent(host, OutOfOfficeDatePicker.class);
        intent.putExtra("START_DATE", host.savedStartDate);
        intent.putExtra("END_DATE", host.savedEndDate);
        intent.putExtra("START_TIME", host.savedStartTime);
        intent.putExtra("END_TIME", host.savedEndTime);
        host.startActivityForResult(intent, 1);
        // Focus moves to the custom range radio while the child activity starts.
        customRangeRadio.requestFocusFromTouch();
    }
}
