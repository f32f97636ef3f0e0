/*
 * Steps a frequency field back by one. The TextView's tag holds the current index as a decimal
 * string, and each click shows the settings' frequencyLabels entry for the previous index and
 * stores it back in the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Steps the sync-frequency selection back, wrapping from 0 to 4. */
final class PreviousSyncFrequencyClickListener implements View.OnClickListener {
    private final TextView valueView;
    final AutosyncTimeSettings settings;

    PreviousSyncFrequencyClickListener(AutosyncTimeSettings settings, TextView valueView) {
        this.settings = settings;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 4, and frequencyLabels needs at least five
        // entries, or the cast, parse or array access throws.
        int index = Integer.parseInt((String) valueView.getTag());
        if (index == 0) {
            valueView.setText(settings.frequencyLabels[4]);
            valueView.setTag("4");
        } else {
            // For example, tag "4" shows frequencyLabels[3] and becomes "3".
            valueView.setText(settings.frequencyLabels[index - 1]);
            index--;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
