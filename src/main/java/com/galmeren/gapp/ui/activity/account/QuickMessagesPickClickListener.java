/*
 * Returns the text of the tapped quick message to the caller in pick mode. The row is located
 * through the id from QuickMessagesAdapter.getItemId, and the text is read from its first child, a
 * TextView.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Item click listener for QuickMessagesView pick (select) mode.
 * Returns the selected message text to the calling activity via RESULT_OK.
 */
final class QuickMessagesPickClickListener implements AdapterView.OnItemClickListener {

    final QuickMessagesView activity;

    QuickMessagesPickClickListener(QuickMessagesView activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        LinearLayout itemLayout = (LinearLayout) activity.findViewById((int) id);
        itemLayout.getChildAt(0).getTag();
        String msgBody = ((TextView) itemLayout.getChildAt(0)).getText().toString();
        Intent returnIntent = activity.getIntent();
        // ACTION_FOCUS from the launching intent picks the result key. A value of 0, which is also
        // the default when the extra is absent, gives ADD_QUICKMSG_SUB, and any other value gives
        // ADD_QUICKMSG_BODY. Example: ACTION_FOCUS 2 returns the text under ADD_QUICKMSG_BODY.
        int actionFocus = returnIntent.getIntExtra("ACTION_FOCUS", 0);
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        if (actionFocus == 0) {
            bundle.putString("ADD_QUICKMSG_SUB", msgBody);
        } else {
            bundle.putString("ADD_QUICKMSG_BODY", msgBody);
        }
        resultIntent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
