/*
 * A dialog button listener that opens ComposeEmail for a result. It passes compose type 3 and the
 * support_help string resource as the address, and it uses the help screen held by the
 * HelpItemClickListener host.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.gapp.ui.activity.R;
import com.galmeren.gapp.ui.activity.email.ComposeEmail;

final class SupportHelpClickListener implements DialogInterface.OnClickListener {
    final HelpItemClickListener host;
    
    SupportHelpClickListener(HelpItemClickListener host) {
        this.host=host;
    }
    public final void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(host.help, ComposeEmail.class);
        Bundle extras = new Bundle();
        extras.putInt("COMPOSE_TYPE", 3);
        // The address comes from a string resource, read through host.help's resources.
        extras.putString("GAL_ADDRESS", host.help.getString(R.string.support_help));
        intent.putExtras(extras);
        // Request code 2 identifies this compose result when it returns to host.help.
        host.help.startActivityForResult(intent, 2);
    }
}
