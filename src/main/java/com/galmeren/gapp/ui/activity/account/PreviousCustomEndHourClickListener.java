/*
 * Steps an hour field back by one. The TextView's tag holds the current index as a decimal string,
 * and each click shows hourLabels of the previous index and stores that index back in the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Rotate this field's tag index backward by one step, looping at the lower bound. */
final class PreviousCustomEndHourClickListener implements View.OnClickListener {
    private final TextView valueView;
    final Customschedule schedule;

    PreviousCustomEndHourClickListener(Customschedule schedule, TextView valueView) {
        this.schedule = schedule;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 23, and hourLabels needs at least 24 entries.
        int index = Integer.parseInt((String) valueView.getTag());
        // 0 wraps to 23. For example, tag "7" shows hourLabels[6] and becomes "6".
        if (index == 0) {
            valueView.setText(schedule.hourLabels[23]);
            valueView.setTag("23");
        } else {
            valueView.setText(schedule.hourLabels[index - 1]);
            index--;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
