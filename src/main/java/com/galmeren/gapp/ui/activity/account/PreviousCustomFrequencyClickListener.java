/*
 * Steps a frequency field back by one. The TextView's tag holds the current index as a decimal
 * string, and each click shows frequencyLabels of the previous index and stores that index back in
 * the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Rotate this field's tag index backward by one step, looping at the lower bound. */
final class PreviousCustomFrequencyClickListener implements View.OnClickListener {
    private final TextView valueView;
    final Customschedule schedule;

    PreviousCustomFrequencyClickListener(Customschedule schedule, TextView valueView) {
        this.schedule = schedule;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 4, and frequencyLabels needs at least five
        // entries.
        int index = Integer.parseInt((String) valueView.getTag());
        // 0 wraps to 4. For example, tag "3" shows frequencyLabels[2] and becomes "2".
        if (index == 0) {
            valueView.setText(schedule.frequencyLabels[4]);
            valueView.setTag("4");
        } else {
            valueView.setText(schedule.frequencyLabels[index - 1]);
            index--;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
