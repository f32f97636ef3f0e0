/*
 * Click handler that hands off to the editor's confirmDiscard and uses nothing from the clicked
 * view.
 */
package com.galmeren.gapp.ui.activity.tasks;

import android.view.View;

final class ReloadTaskListener implements android.view.View.OnClickListener {
    final TaskAddEdit editor;

    @Override
    public final void onClick(final View view) {
        editor.confirmDiscard();
    }

    ReloadTaskListener(TaskAddEdit taskaddedit) {
        super();
        editor = taskaddedit;
    }
}
