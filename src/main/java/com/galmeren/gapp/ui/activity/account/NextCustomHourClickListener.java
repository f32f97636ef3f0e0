/*
 * Steps an hour field forward by one. The TextView's tag holds the current index as a decimal
 * string, and each click shows hourLabels of the next index and stores that index back in the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Bump this wrapper's tag index forward by one step, wrapping at the upper bound. */
final class NextCustomHourClickListener implements View.OnClickListener {
    private final TextView valueView;
    final Customschedule schedule;

    NextCustomHourClickListener(Customschedule schedule, TextView valueView) {
        this.schedule = schedule;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 23; anything else fails on the cast, the parse or
        // the array access.
        int index = Integer.parseInt((String) valueView.getTag());
        // 23 wraps to 0. For example, tag "22" shows hourLabels[23] and becomes "23".
        if (index == 23) {
            valueView.setText(schedule.hourLabels[0]);
            valueView.setTag("0");
        } else {
            valueView.setText(schedule.hourLabels[index + 1]);
            index++;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
