/*
 * Touch handler that, on ACTION_UP (1) only, focuses the recurrence field and calls
 * chooseRecurrence. It returns true for every event, which consumes it, so the view's own touch
 * handling never runs.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements android.view.View.OnTouchListener {
    final TaskAddEdit editor;

    @Override
	public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == 1) {
            editor.recurrenceField.requestFocusFromTouch();
            editor.chooseRecurrence();
        }
        return true;
    }

    TouchFocusListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
