/*
 * On any message, copies the static PingService.accounts array into EmailExpList.mails and
 * replaces the first group's children with a new list of those mails. It then tells the adapter to
 * redraw. If the adapter or the accounts array is null, the NullPointerException is swallowed and
 * the view stays as it was.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.service.PingService;

import java.util.ArrayList;
import java.util.Arrays;

final class PingResultHandler extends Handler {

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		try {
			EmailExpList.mails = PingService.accounts;
			((FolderGroup) EmailExpList.adapter.groups.get(0)).children = new ArrayList(Arrays
					.asList(EmailExpList.mails));
			EmailExpList.adapter.notifyDataSetChanged();
		} catch (final NullPointerException e) {
		}
	}
}
