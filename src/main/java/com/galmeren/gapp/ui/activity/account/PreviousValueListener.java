/*
 * Moves an hour label back through schedule.hourLabels, storing the current index from 0 to 23 as
 * a string in the view's tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class PreviousValueListener implements View.OnClickListener {
    final Customschedule schedule;
    private final TextView valueView;

    PreviousValueListener(Customschedule customschedule, TextView textview) {
        this.schedule = customschedule;
        this.valueView = textview;
    }

    @Override
    public final void onClick(View view) {
        int i = Integer.parseInt((String) valueView.getTag());
        // From 0 the index wraps to 23. For example, tag "5" shows hourLabels[4] and the tag
        // becomes "4". The tag must hold a number string.
        if (i == 0) {
            valueView.setText(schedule.hourLabels[23]);
            valueView.setTag("23");
            return;
        }
        valueView.setText(schedule.hourLabels[i - 1]);
        valueView.setTag((new StringBuilder(String.valueOf(i - 1))).toString());
    }
}
