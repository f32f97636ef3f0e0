/*
 * Sends the composed mail in the background while holding a wake lock, then sends every mail still
 * waiting in the personal outbox. Before sending, it may reprocess the account batch, and it stops
 * early if a device wipe is pending. It reports the outcome to the composer's uiHandler as a
 * Message, with the text stored under "errMsg". The what value is 1 on success, 2 on a pending
 * wipe and 0 on any exception. The static ComposeEmail.cachedMail holds the mail being sent: first
 * the composed mail, then each outbox entry in turn.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;

import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync.TaskData;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.gapp.ui.activity.R;

import java.util.Calendar;

final class ComposeSendThread extends Thread {
	ComposeSendThread(final ComposeEmail parentView) {
		composer = parentView;
	}

	final ComposeEmail composer;

	@Override
	public final void run() {
		final Message msg = new Message();
		final Bundle fp = new Bundle();
		final PowerManager.WakeLock wakeLock = ((PowerManager) composer
				.getSystemService("power"))
				.newWakeLock(1, "RemoSync Tag");
		// The lock is released before each report: on the wipe return, at the normal end and in
		// the catch block.
		wakeLock.acquire();
		try {
			// The dirty flag is cleared before the batch runs, so a batch that throws is not
			// repeated on the next send.
			if (composer.dirty) {
				composer.dirty = false;
				EASController.getInstance(composer.application);
				EASController.processBatch(composer.account, composer.handler);
			}
			if (PolicyManager.deviceWipePending) {
				wakeLock.release();
				composer.finishActivity(9);
				fp.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(fp);
				msg.what = 2;
				composer.uiHandler.sendMessage(msg);
				return;
			}
			final String commandLog = "command" + composer.command;
			ComposeEmail.noOp();
			ComposeEmail.cachedMail = composer.buildMailBean();
			// For replies and forwards, the quoted header is added after the typed body, with
			// blank lines between them; for account type 14, the plain text of the cached mail is
			// appended as well.
			if (composer.command.equalsIgnoreCase("SmartForward")
					|| composer.command.equalsIgnoreCase("SmartReply")) {
				final StringBuffer buffer = new StringBuffer();
				buffer.append(ComposeEmail.cachedMail.getBody());
				buffer.append("\n\n");
				buffer.append(composer.quotedHeader);
				buffer.append("\n\n");
				if (composer.account.getAccountType() == 14) {
					buffer.append(ComposeEmail.cachedMail.getPlainText());
				}
				final String bodyLog = "********* body.toString() " + buffer.toString();
				ComposeEmail.noOp();
				ComposeEmail.cachedMail.setBody(buffer.toString());
			}
			// The current time is formatted as local time and parsed back into a timestamp. The
			// same value is stamped on the composed mail and on every outbox mail.
			final long timeInMillis = Calendar.getInstance().getTimeInMillis();
			final long timestamp = EmailUtil.parseTimestamp(EasTimeZoneHelper
					.getInstance(composer).formatLocalTime(timeInMillis));
			ComposeEmail.cachedMail.setModifiedTime(timestamp);
			EASController.getInstance(composer.application);
			EASController.sendRecord(composer.account, ComposeEmail.cachedMail,
					composer.command, EmailUtil.getSaveSentMessages(composer),
					composer.attachments);
			// Attachments are cleared only after sendRecord returns; if the send throws, the catch
			// path leaves them in place.
			ComposeEmail.clearAttachments(composer);

			// Also send whatever is still waiting in the outbox
			final TaskData[] loadEmails = EmailUtil.loadEmails(composer,
					"DATE", "tab_personal_outbox");
			// With an empty outbox the loop is skipped, and only the composed mail has been sent.
			final int length = loadEmails.length;
			if (length > 0) {
				ComposeEmail.setComposeTypeFive(composer);
				for (int i = 0; i < length; ++i) {
					ComposeEmail.cachedMail = loadEmails[i];
					ComposeEmail.cachedMail.setStatus((short) 5);

					// Unless the protocol version of EmailExpList.account is 2.5, the plain text
					// is treated as HTML and reduced to text. If that conversion fails, the
					// failure is ignored and the text is sent unchanged.
					if (!EmailExpList.account.getProtocolVersion()
							.equals("2.5")) {
						try {
							ComposeEmail.cachedMail
									.setPlainText(Html.fromHtml(
											ComposeEmail.cachedMail
													.getPlainText())
											.toString());
						} catch (final Exception e) {
						}
					}
					ComposeEmail.cachedMail.setModifiedTime(timestamp);

					EASController.getInstance(composer.application);
					// Each outbox mail is sent with its own stored command and no attachments. It
					// is removed from the outbox by its channel only after its send returns.
					EASController.sendRecord(composer.account,
							ComposeEmail.cachedMail,
							ComposeEmail.cachedMail.getCommand(),
							EmailUtil.getSaveSentMessages(composer), null);
					EmailUtil.removeFolderEmails(ComposeEmail.appContext,
							loadEmails[i].getChannel(), "tab_personal_outbox");
				}
			}
			wakeLock.release();
			composer.finishActivity(9);
			fp.putString("errMsg", composer.getString(R.string.sync_completed_msg));
			msg.setData(fp);
			msg.what = 1;
			composer.uiHandler.sendMessage(msg);
		} catch (final Exception ex) {
			ex.printStackTrace();
			wakeLock.release();
			composer.finishActivity(9);
			fp.putString(
					"errMsg",
					new StringBuilder(String.valueOf(ex.getMessage()))
							.append(" Mail not sent, saved in outbox.")
							.toString());
			msg.setData(fp);
			msg.what = 0;
			composer.uiHandler.sendMessage(msg);
		}
	}
}
