/*
 * Steps a second day label back through general.weekDays, with that view's tag holding the current
 * index as a string.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class PreviousGeneralValueTwinListener implements View.OnClickListener {
    final General general;
    private final TextView valueView;

    PreviousGeneralValueTwinListener(General general1, TextView textView) {
        this.general = general1;
        this.valueView = textView;
    }

    @Override
    public final void onClick(View view) {
        int i = Integer.parseInt((String) valueView.getTag());
        // From 0 the index wraps to 6. For example, tag "4" shows weekDays[3] and becomes "3". The
        // tag must hold a parsable number.
        if (i == 0) {
            valueView.setText(general.weekDays[6]);
            valueView.setTag("6");
            return;
        }
        valueView.setText(general.weekDays[i - 1]);
        valueView.setTag((new StringBuilder(String.valueOf(i - 1))).toString());
    }
}
