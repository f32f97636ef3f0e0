/*
 * Cancels the General screen on click: it reports result code 0, which Android defines as
 * RESULT_CANCELED, and then closes the screen.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class CancelGeneralListener implements View.OnClickListener {
    final General general;

    CancelGeneralListener(General general1) {
        this.general = general1;
    }

    @Override
    public final void onClick(View view) {
        general.setResult(0);
        general.finish();
    }
}
