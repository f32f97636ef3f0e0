/*
 * Advances an hour label through schedule.hourLabels, using the view's tag as the current index
 * from 0 to 23.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class NextValueListener implements View.OnClickListener {
    final Customschedule schedule;
    private final TextView valueView;

    NextValueListener(Customschedule customschedule, TextView textview) {
        this.schedule = customschedule;
        this.valueView = textview;
    }

    @Override
    public final void onClick(View view) {
        int i = Integer.parseInt((String) valueView.getTag());
        // After 23 the index wraps to 0. For example, tag "9" shows hourLabels[10] and the tag
        // becomes "10". The tag must be a number string.
        if (i == 23) {
            valueView.setText(schedule.hourLabels[0]);
            valueView.setTag("0");
            return;
        }
        valueView.setText(schedule.hourLabels[i + 1]);
        valueView.setTag((new StringBuilder(String.valueOf(i + 1))).toString());
    }
}
