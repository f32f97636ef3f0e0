/*
 * Steps a frequency field forward by one. The TextView's tag holds the current index as a decimal
 * string, and each click shows the settings' frequencyLabels entry for the next index and stores
 * that index back in the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Steps the sync-frequency selection forward, wrapping from 4 to 0. */
final class NextSyncFrequencyClickListener implements View.OnClickListener {
    private final TextView valueView;
    final AutosyncTimeSettings settings;

    NextSyncFrequencyClickListener(AutosyncTimeSettings settings, TextView valueView) {
        this.settings = settings;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 4, and frequencyLabels needs at least five
        // entries, or the cast, parse or array access throws.
        int index = Integer.parseInt((String) valueView.getTag());
        if (index == 4) {
            valueView.setText(settings.frequencyLabels[0]);
            valueView.setTag("0");
        } else {
            // For example, tag "1" shows frequencyLabels[2] and becomes "2".
            valueView.setText(settings.frequencyLabels[index + 1]);
            index++;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
