/*
 * Handles the results of an attachment fetch for WebViewDisplay. Code 0 carries an error text
 * under "errMsg". Provisioning and sync-disabled errors reset state and show progress again; any
 * other error shows an error dialog. Code 1 means the fetch has ended. Depending on shared static
 * flags on WebViewDisplay and EASSync, it then finishes the screen, shows an error, or opens the
 * attachment in an external viewer through its content URI. While EASSync.syncCancelled is set,
 * both codes skip this normal handling.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.R;

final class AttachmentHandler extends Handler {

	final WebViewDisplay display;

	AttachmentHandler(WebViewDisplay webviewdisplay) {
		super();
		display = webviewdisplay;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			if (!EASSync.syncCancelled) {
				// Both texts clear pingDone and the display's pending state, then call
				// showProgress; only the provisioning text also empties the account's policy key.
				if (message.getData().getString("errMsg").equals(
						"Device Provisioning required")
						|| message.getData().getString("errMsg").equals(
								"Synchronization not enabled")) {
					PingHandler.pingDone = false;
					WebViewDisplay.clearPendingState(display);
					if (message.getData().getString("errMsg").equals(
							"Device Provisioning required"))
						EmailExpList.account.setPolicyKey("");
					display.showProgress();
				} else {
					display.showErrorDialog(message.getData().getString("errMsg"),
							WebViewDisplay.errorLabel);
				}
			}
			break;

		case 1:
			if (!EASSync.syncCancelled) {
				if (!WebViewDisplay.pinRequired) {
					if (display.fetchSucceeded) {
						// This is a substring test on the lowercased name, not a suffix test, so
						// "Report.PDF" and also "notes.txt.bak" both pass because each contains a
						// listed extension.
						if (WebViewDisplay.attachmentName.toLowerCase().indexOf(".png") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".jpg") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".jpeg") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".bmp") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".bmp") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".gif") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".gif") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".doc") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".docx") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".xml") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".docm") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".dotm") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".txt") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".xls") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".xlsx") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".xslm") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".pdf") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".pdfx") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".ppt") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".pptx") != -1
								|| WebViewDisplay.attachmentName.toLowerCase().indexOf(".pptm") != -1) {
							display.finish();
							try {
								String s = "";

								// Takes everything after the first dot, e.g. "q3.report.pdf" gives
								// "report.pdf". After trimming, that text is the name looked up
								// for this mail.
								s = WebViewDisplay.attachmentName.substring(
										WebViewDisplay.attachmentName.indexOf(".") + 1,
										WebViewDisplay.attachmentName.length());
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Cursor att = GappAttachmentProvider.queryByMailAndName(
										display.mailId, s.trim());
								// Expects at least one matching row; only
								// ActivityNotFoundException is caught around this block.
								att.moveToFirst();
								String s3 = att.getString(att
										.getColumnIndex("ID"));
								display.attachmentUri = GappAttachmentProvider
										.getAttachmentUri(s3);
								att.close();
								intent.setDataAndType(
										display.attachmentUri,
										EmailUtil
												.getMimeType(WebViewDisplay.attachmentName));
								intent.addFlags(1);
								display.startActivityForResult(intent, 2);
							} catch (ActivityNotFoundException e) {
								// No installed activity accepts this VIEW intent, so the failure
								// is only recorded in the static openFailed flag.
								WebViewDisplay.openFailed = true;
							}
						} else {
							WebViewDisplay.markAttachmentFailed(display);
							display.showErrorDialog(
									display.getString(R.string.error_attachment_format),
									WebViewDisplay.errorLabel);
						}
					} else {
						WebViewDisplay.markAttachmentFailed(display);
						display.showErrorDialog(
								display.getString(R.string.attachment_failure_msg),
								WebViewDisplay.errorLabel);
					}
				} else {
					// When a PIN is required, the screen closes without opening anything.
					display.finish();
				}
			} else {
				// Clearing the flag here consumes the cancellation, so later messages are handled
				// normally.
				EASSync.syncCancelled = false;
				display.finish();
			}
			break;
		}
	}
}
