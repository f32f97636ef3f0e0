/*
 * Steps an hour field back by one. The TextView's tag holds the current index as a decimal string,
 * and each click shows the settings' hourLabels entry for the previous index and stores that index
 * back in the tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/** Steps the hour selection back by one, wrapping from 0 to 23. */
final class PreviousSyncHourClickListener implements View.OnClickListener {
    private final TextView valueView;
    final AutosyncTimeSettings settings;

    PreviousSyncHourClickListener(AutosyncTimeSettings settings, TextView valueView) {
        this.settings = settings;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String holding 0 to 23, and hourLabels needs at least 24 entries.
        int index = Integer.parseInt((String) valueView.getTag());
        if (index == 0) {
            valueView.setText(settings.hourLabels[23]);
            valueView.setTag("23");
        } else {
            // For example, tag "1" shows hourLabels[0] and becomes "0".
            valueView.setText(settings.hourLabels[index - 1]);
            index--;
            valueView.setTag(new StringBuilder(String.valueOf(index)).toString());
        }
    }
}
