/*
 * Click handler that only moves touch focus onto the editor's vibrate toggle; it does not change
 * the toggle's state.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class FocusClickListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.vibrateToggle.requestFocusFromTouch();
    }

    FocusClickListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
