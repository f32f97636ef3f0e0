/*
 * Save button for the General screen. It copies the two text views, as they read at the moment of
 * the click, into general.startDay and general.endDay, and then closes with result code -1
 * (RESULT_OK).
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class SaveGeneralListener implements View.OnClickListener {
    final General general;
    private final TextView nameView;
    private final TextView addressView;

    SaveGeneralListener(General general1, TextView textView, TextView textView1) {
        this.general = general1;
        this.nameView = textView;
        this.addressView = textView1;
    }

    @Override
    public final void onClick(View view) {
        general.startDay = nameView.getText().toString();
        general.endDay = addressView.getText().toString();
        general.setResult(-1);
        general.finish();
    }
}
