/*
 * Click handler that moves touch focus to the editor's recurrence field before calling
 * chooseRecurrence, so focus already sits on that field when the choice starts.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ClickFocusListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.recurrenceField.requestFocusFromTouch();
        editor.chooseRecurrence();
    }

    ClickFocusListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
