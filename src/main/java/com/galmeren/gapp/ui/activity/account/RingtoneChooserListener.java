package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * Opens the system ringtone picker for the new-mail alert tone. The choice comes back to
 * NewMailAlerts.onActivityResult under request code 1.
 */
final class RingtoneChooserListener implements View.OnClickListener {
    final NewMailAlerts host;
    private final Button button;

    RingtoneChooserListener(NewMailAlerts host, Button button) {
        this.host=host;
        this.button=button;
    }

    public final void onClick(View v) {
        Intent picker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        picker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        // The stored tone is marked as the current choice; an empty one is Silent.
        if (host.ringtoneUri != null && host.ringtoneUri.length() > 0)
            picker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(host.ringtoneUri));
        host.startActivityForResult(picker, 1);
        button.requestFocusFromTouch();
    }
}
