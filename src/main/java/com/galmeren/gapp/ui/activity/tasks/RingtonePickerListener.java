/*
 * Opens the system ringtone picker titled "Select Tone" for the editor's reminder tone,
 * preselecting the current tone. The chosen tone comes back to the editor under request code 6.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

final class RingtonePickerListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
        // Type 2 is RingtoneManager.TYPE_NOTIFICATION.
        intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
        intent.putExtra("android.intent.extra.ringtone.TITLE", "Select Tone");
        // A null, empty or DEFAULT tone is sent as no existing URI. Any other value is parsed as a
        // URI string.
        if (editor.reminderTone == null || editor.reminderTone.equals("") || editor.reminderTone.equals("DEFAULT")) {
            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", (Parcelable)null);
        } else {
            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", Uri.parse(editor.reminderTone));
        }
        editor.startActivityForResult(intent, 6);
        editor.tonesButton.requestFocus();
        editor.tonesButton.requestFocusFromTouch();
    }

    RingtonePickerListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
