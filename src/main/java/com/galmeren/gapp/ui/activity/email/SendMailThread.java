/*
 * Sends every mail in EmailExpList's static mail array on a background thread and reports one
 * result to the list's sendResultHandler. For each mail, it validates the addresses and provisions
 * if the list asks for it. It then stops on a pending device wipe, picks the EAS command from the
 * current folder and the mail's send type, sends through EASController and deletes the local copy.
 * The first failure stops the loop. Each outcome finishes the activity started with request code
 * 9, then posts a message whose what is 1 for success, 2 for a wipe and 3 for an exception.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.R;

final class SendMailThread extends Thread {
    
    SendMailThread(EmailExpList list) {
        this.list = list;
    }

    final EmailExpList list;
    
    @Override
    public final void run() {
        boolean hasError = false;
        // One Message and Bundle serve the whole run; each exit sends at most once, because every
        // error breaks out of the loop and the success message is sent only when no error was
        // recorded.
        final Message msg = new Message();
        final Bundle data = new Bundle();
        final AccountSettings acc = EmailExpList.account;
        for (int i = 0; i < EmailExpList.mails.length; i++) {
            try {
                final TaskData mail = EmailExpList.mails[i];
                // Mails that fail validation are skipped
                if (!EmailExpList.checkAddresses(list, mail)) {
                    continue;
                }
                // The flag is cleared before provisioning, so the batch is not repeated for later
                // mails unless it is set again.
                if (list.reprovision) {
                    list.reprovision = false;
                    EASController.getInstance(
                    		list.getApplication());
                    EASController.processBatch(acc, list.progressHandler);
                }
                // Checked for each mail after any provisioning; a pending wipe stops the loop with
                // what 2, and later mails stay unsent.
                if (PolicyManager.deviceWipePending) {
                    list.finishActivity(9);
                  
                    data
                            .putString(
                                    "errMsg",
                                    "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                    msg.setData(data);
                    msg.what = 2;
                    list.sendResultHandler.sendMessage(msg);
                    hasError = true;
                    break;
                }
                // Outbox mails go out as new messages with status 5. Other folders use the send
                // type: 0 and 1 become SmartReply, and 2 becomes SmartForward except on protocol
                // 2.5, where it stays SendMail. Any other value stays SendMail.
                String action = "SendMail";
                if (EmailExpList.currentFolder
                        .equalsIgnoreCase("tab_personal_outbox")) {
                    // For account type 14 the plain text is emptied, so the HTML conversion below
                    // works on an empty string.
                    if (acc.getAccountType() == 14) {
                        mail.setPlainText("");
                    }
                    mail.setStatus((short) 5);
                    if (!EmailExpList.account.getProtocolVersion().equals(
                            "2.5")) {
                        // If the conversion fails, the text is kept as it was.
                        try {
                            mail.setPlainText(
                                Html.fromHtml(mail.getPlainText()).toString());
                        } catch (final Exception ex) {}
                    }
                } else {
                    switch (mail.getTypeOfSend()) {
                    case 0:
                    case 1:
                        action = "SmartReply";
                        break;
                    case 2:
                        if (!acc
                                .getProtocolVersion().equals(
                                "2.5")) {
                            action = "SmartForward";
                        }
                        break;
                    }
                }
              
                // getInstance is called with the application before each static EASController
                // call, as it is before processBatch above.
                EASController.getInstance(
                		list.getApplication());
                EASController.sendRecord(acc, mail, action,
                        EmailUtil.getSaveSentMessages(list.mContext),
                        null);
                // The local copy, found by its channel in the current folder, is removed only
                // after sendRecord returns without throwing.
                EmailUtil.removeFolderEmails(
                		list.mContext,
                        EmailExpList.mails[i]
                                .getChannel(),
                                EmailExpList.currentFolder);
            } catch (final Exception ex) {
                list.finishActivity(9);
               
                data.putString("errMsg", ex.getMessage());
                msg.setData(data);
                msg.what = 3;
                list.sendResultHandler.sendMessage(msg);
                hasError = true;
                break;
            }
            
        }
        // Also reached when every mail was skipped by validation, which still reports success.
        if (!hasError) {
        		list.finishActivity(9);
        		data.putString("errMsg", list.getString(R.string.mail_sent_successfully));
                msg.setData(data);
                msg.what = 1;
                list.sendResultHandler.sendMessage(msg);
        }
    }
}
