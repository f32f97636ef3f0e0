/*
 * A click listener that opens OutOfOfficeSettings for a result. It passes whether reply messages
 * were received, those messages and their sender options when they were, and the enable checkbox
 * state.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class OutOfOfficeSettingsListener implements View.OnClickListener {
    final OutOfOffice host;
    private final Button settings;
    
    OutOfOfficeSettingsListener(OutOfOffice host,Button settings) {
        this.host=host;
        this.settings=settings;
    }
    
    public final void onClick(View v) {
        Intent intent = new Intent(host, OutOfOfficeSettings.class);
        // ALREADY_SET is always sent. The message and sender extras are added only when it is
        // true, so the settings screen should read them only in that case.
        intent.putExtra("ALREADY_SET", host.messagesReceived);
        
        if(host.messagesReceived == true) {
            intent.putExtra("INTERNAL_MSG", host.internalMsg);
            intent.putExtra("EXTERNAL_MSG", host.externalMsg);
            intent.putExtra("SENDER_INSIDE", host.senderInside);
            intent.putExtra("EXTERNAL_KNOWN_SENDER", host.externalKnownSender);
            intent.putExtra("EXTERNAL_UNKNOWN_SENDER", host.externalUnknownSender); 
        }
        
        intent.putExtra("OOF_ENABLED", host.enabledCheckBox.isChecked());
        // Request code 0 sets this result apart from the date picker's result, which uses request
        // code 1.
        host.startActivityForResult(intent, 0);
        settings.requestFocus();
    }
}
