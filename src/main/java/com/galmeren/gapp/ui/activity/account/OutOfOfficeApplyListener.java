/*
 * The apply button for out of office. It sets host.customMode when the custom range radio is
 * checked, then calls host.startSettingsUpdate.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class OutOfOfficeApplyListener implements View.OnClickListener {
    final OutOfOffice host;
    private final RadioButton firstCustomRange;
    
    OutOfOfficeApplyListener(OutOfOffice host,RadioButton customRange) {
        this.host=host;
        firstCustomRange=customRange;
    }
    
    public final void onClick(View v) {
        // This line only ever sets customMode to true. When the radio is unchecked, the host's
        // existing value is left as it was.
        if(firstCustomRange.isChecked()) {
            host.customMode = true;
        }
        
        host.startSettingsUpdate();
    }
}
