/*
 * Handles the result messages of a mail send on the handler's thread, keyed by what and by the
 * text under "errMsg". Code 1 refreshes the list and shows a toast, and code 2 shows its text in
 * an error dialog. For codes 0 and 3, a provisioning or sync-disabled text triggers
 * reprovisioning, and code 0 then retries the send. Any other text warns the user, and code 0 also
 * keeps the mail in the outbox.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.R;

final class SendResultHandler extends Handler {
	SendResultHandler(final EmailExpList parentView) {
		list = parentView;
	}

	final EmailExpList list;

	@Override
	public final void handleMessage(final Message msg) {
		String string = null;
		switch (msg.what) {
		case 3:
			// Messages for provisioning or disabled sync take the reprovisioning branch. Any other
			// error, including a missing text, is reported to the user.
			if (!"Device Provisioning required"
					.equals(msg.getData().getString("errMsg"))
					&& !"Synchronization not enabled"
							.equals(msg.getData().getString("errMsg"))) {
				// selectedMail is cast to int and used as an index into mails, so it has to be
				// within range.
				string = (EmailExpList.mails[(int) list.selectedMail]).getServerId();
				// A mail that has a server id and failed with "Unexpected error" gets the
				// deleted-mail warning. Any other failure gets the plain not-sent warning and sets
				// pendingAction, which ExitDialogListener clears with a list refresh.
				if (string != null && string.length() > 0
						&& "Unexpected error"
								.equals(msg.getData().getString("errMsg"))) {
					string = list
							.getString(R.string.warning_mail_not_send_deleted);
				} else {
					string = list
							.getString(R.string.warning_mail_not_send);
					list.pendingAction = true;
				}
				list.showErrorDialog(R.string.title_send_mail,
						string);
			} else {
				try {
					// The text cannot be null here, because this branch is reached only when it
					// equals one of the two strings. The policy key is cleared only for the
					// provisioning text.
					if (msg
							.getData()
							.getString("errMsg")
							.equals("Device Provisioning required")) {
						EmailExpList.account.setPolicyKey("");
					}
					EASController.getInstance(list.getApplication());
					EASController.processBatch(EmailExpList.account,
							list.progressHandler);
					// processBatch runs on the handler's thread. If it throws an EasException,
					// that message is shown instead of the warning.
					if (PolicyManager.deviceWipePending) {
						list.showErrorDialog(R.string.error_label,
								"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					} else {
						list.showErrorDialog(R.string.title_send_mail,
								list.getString(R.string.warning_mail_not_send));
					}
				} catch (final EasException e) {
					list.showErrorDialog(R.string.error_label,
							e.getMessage());
				}
			}
			break;
		case 1:
			list.refreshList();
			Toast.makeText(list.getBaseContext(),
					R.string.mail_sent_successfully, 1).show();
			break;
		case 0:
			// For any other error, including a missing text, a mail not already in the outbox is
			// saved there before the warning is shown.
			if (!"Device Provisioning required"
					.equals(msg.getData().getString("errMsg"))
					&& !"Synchronization not enabled"
							.equals(msg.getData().getString("errMsg"))) {
				final TaskData mail = EmailExpList.mails[(int) list.selectedMail];
				if (!EmailExpList.currentFolder
						.equalsIgnoreCase("tab_personal_outbox")) {
					// A storing failure is only printed, so the warning below is still shown.
					try {
						EmailUtil.storeLocalEmail(list.mContext, mail,
								"tab_personal_outbox", "");
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				if (mail.getServerId() != null
						&& mail.getServerId()
								.length() > 0
						&& "Unexpected error"
								.equals(msg.getData().getString("errMsg"))) {
					string = list
							.getString(R.string.warning_mail_not_send_deleted);
				} else {
					string = list
							.getString(R.string.warning_mail_not_send);
					list.pendingAction = true;
				}
				list.showErrorDialog(R.string.title_send_mail,
						string);
			} else {
				// SendEmailThread reads reprovision and runs the batch once before its next send.
				// While a device wipe is pending, the flag stays off.
				if (!PolicyManager.deviceWipePending) {
					list.reprovision = true;
				}
				if (msg
						.getData()
						.getString("errMsg")
						.equals("Device Provisioning required")) {
					EmailExpList.account.setPolicyKey("");
				}
				list.sendCurrentMail();
				break;
			}
			break;
		case 2:
			list.showErrorDialog(R.string.error_label, msg.getData()
					.getString("errMsg"));
			break;
		}
	}
}
