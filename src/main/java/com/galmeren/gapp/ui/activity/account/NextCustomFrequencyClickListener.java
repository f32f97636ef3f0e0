/*
 * Steps a frequency field forward by one. The TextView's tag holds the current index as a decimal
 * string, and each click writes frequencyLabels of the next index as the text and that index back
 * into the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Rotate this field's tag index forward by one step, looping at the upper bound. */
final class NextCustomFrequencyClickListener implements View.OnClickListener {
    private final TextView valueView;
    final Customschedule schedule;

    NextCustomFrequencyClickListener(Customschedule schedule, TextView valueView) {
        this.schedule = schedule;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 4, and frequencyLabels needs at least five
        // entries.
        int index = Integer.parseInt((String) valueView.getTag());
        // 4 wraps to 0. For example, tag "2" shows frequencyLabels[3] and becomes "3".
        if (index == 4) {
            valueView.setText(schedule.frequencyLabels[0]);
            valueView.setTag("0");
        } else {
            valueView.setText(schedule.frequencyLabels[index + 1]);
            index++;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
