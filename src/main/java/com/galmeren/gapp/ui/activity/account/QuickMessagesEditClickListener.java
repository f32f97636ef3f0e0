/*
 * Opens AddEditQuickMessages in edit mode for a tapped QuickMessagesView row. The row is found by
 * passing the item id, which QuickMessagesAdapter takes from the layout's view id, to
 * findViewById. Its first child then supplies the message ID from its tag and the message text.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Item click listener for QuickMessagesView edit mode.
 * Launches AddEditQuickMessages to edit the selected quick message.
 */
final class QuickMessagesEditClickListener implements AdapterView.OnItemClickListener {

    final QuickMessagesView activity;

    QuickMessagesEditClickListener(QuickMessagesView activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        LinearLayout itemLayout = (LinearLayout) activity.findViewById((int) id);
        // The tag must be a String and the first child a TextView, or the casts throw.
        String selectedId = (String) itemLayout.getChildAt(0).getTag();
        String msgBody = ((TextView) itemLayout.getChildAt(0)).getText().toString();
        String logMsg = "ITEM CLICK::" + selectedId + "::" + msgBody;
        QuickMessagesView.debugLog();
        Intent editIntent = new Intent(activity.context, AddEditQuickMessages.class);
        // ACTION 1 is sent with SELECTED_ID and SELECTED_MSG; the result comes back under request
        // code 1.
        editIntent.putExtra("ACTION", 1);
        editIntent.putExtra("SELECTED_ID", selectedId);
        editIntent.putExtra("SELECTED_MSG", msgBody);
        activity.startActivityForResult(editIntent, 1);
    }
}
