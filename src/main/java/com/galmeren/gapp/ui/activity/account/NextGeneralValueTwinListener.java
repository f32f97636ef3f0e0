/*
 * Steps a second day label forward through general.weekDays, with the current index held as a
 * string in that view's tag.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class NextGeneralValueTwinListener implements View.OnClickListener {
    final General general;
    private final TextView valueView;

    NextGeneralValueTwinListener(General general1, TextView textView) {
        this.general = general1;
        this.valueView = textView;
    }

    @Override
    public final void onClick(View view) {
        int i = Integer.parseInt((String) valueView.getTag());
        // After 6 the index wraps to 0. For example, tag "5" shows weekDays[6] and the tag becomes
        // "6". A tag that is not a number string fails to parse.
        if (i == 6) {
            valueView.setText(general.weekDays[0]);
            valueView.setTag("0");
            return;
        }
        valueView.setText(general.weekDays[i + 1]);
        valueView.setTag((new StringBuilder(String.valueOf(i + 1))).toString());
    }
}
