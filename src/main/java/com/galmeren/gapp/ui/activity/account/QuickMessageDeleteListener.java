/*
 * Handles a dialog button by passing the table DB_EAS_QUICK_MESSAGES, the key column ID and
 * messageId to EmailDao.updateRow. It then starts a new QuickMessagesView with the same ACTION
 * extra under request code 2, so the list is built again from the table.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.database.EmailDao;

/**
 * Dialog click listener that applies the table operation to the selected quick message
 * in QuickMessagesView, then reopens QuickMessagesView.
 */
final class QuickMessageDeleteListener implements DialogInterface.OnClickListener {

    final QuickMessagesView activity;
    private final String messageId;

    QuickMessageDeleteListener(QuickMessagesView activity, String messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmailDao emailDao = new EmailDao(activity);
        try {
            // If updateRow throws, the refresh is skipped and only a stack trace is printed;
            // finally closes the DAO either way.
            emailDao.updateRow("DB_EAS_QUICK_MESSAGES", "ID", messageId);
            Intent refreshIntent = new Intent(activity.context, QuickMessagesView.class);
            refreshIntent.putExtra("ACTION", activity.action);
            activity.startActivityForResult(refreshIntent, 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            emailDao.close();
        }
    }
}
