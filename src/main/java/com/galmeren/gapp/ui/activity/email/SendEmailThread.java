/*
 * Sends one mail from the static EmailExpList.mails array, chosen by index, on a background
 * thread. It may first reprocess the account batch, and it stops if a device wipe is pending. Next
 * it picks the EAS command from the mail's send type, sends the mail and removes it from the
 * current folder. It reports to list.sendResultHandler with what 1, 2 or 0, and the text stored
 * under "errMsg".
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.R;

final class SendEmailThread extends Thread {
	SendEmailThread(final EmailExpList parentView, final int index) {
		list = parentView;
		this.index = index;
	}

	private final int index;
	final EmailExpList list;

	@Override
	public final void run() {
		final Message msg = new Message();
		final Bundle fp = new Bundle();
		final AccountSettings account = EmailExpList.account;
		try {
			// The flag is cleared before the batch runs, so one request triggers at most one
			// batch, even if that batch throws.
			if (list.reprovision) {
				list.reprovision = false;
				EASController.getInstance(list.getApplication());
				EASController.processBatch(account, list.progressHandler);
			}
			if (PolicyManager.deviceWipePending) {
				list.finishActivity(9);
				fp.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(fp);
				msg.what = 2;
				list.sendResultHandler.sendMessage(msg);
				return;
			}
			final TaskData mail = EmailExpList.mails[index];
			String command = "SendMail";
			// Send types 0 and 1 become SmartReply. Type 2 becomes SmartForward, except on
			// protocol 2.5, where it stays SendMail. Any other type is sent as SendMail.
			switch (mail.getTypeOfSend()) {
			case 0:
			case 1:
				command = "SmartReply";
				break;
			case 2:
				if (!account.getProtocolVersion().equals("2.5")) {
					command = "SmartForward";
				}
				break;
			}
			EASController.getInstance(list.getApplication());
			EASController.sendRecord(account, mail, command, EmailUtil.getSaveSentMessages(list.mContext), null);
			final String serverId = EmailExpList.mails[index]
					.getServerId();
			// Mails in the drafts or outbox folder are removed by channel; mails in any other
			// folder are removed by server id.
			final String identifier = EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_drafts")
					|| EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_outbox") ? EmailExpList.mails[index].getChannel()
							: (serverId);
			EmailUtil.removeFolderEmails(list.mContext, identifier,
					EmailExpList.currentFolder);

			list.finishActivity(9);
			fp.putString("errMsg", list.getString(R.string.mail_sent_successfully));
			msg.setData(fp);
			msg.what = 1;
			list.sendResultHandler.sendMessage(msg);
		} catch (final Exception e) {
			if (EmailExpList.currentFolder
					.equalsIgnoreCase("tab_personal_drafts")) {
				final String identifier = EmailExpList.mails[index].getChannel();
				EmailUtil.removeFolderEmails(list.mContext, identifier,
						EmailExpList.currentFolder);
			}

			list.finishActivity(9);
			fp.putString("errMsg", e.getMessage());
			msg.setData(fp);
			msg.what = 0;
			list.sendResultHandler.sendMessage(msg);
		}
	}
}
