/*
 * Starts an ACTION_VIEW intent for the stored URI from the list activity and leaves the dialog as
 * it is. If no activity can handle the URI, startActivity throws ActivityNotFoundException, which
 * is not caught here.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ViewUriListener implements DialogInterface.OnClickListener {
	ViewUriListener(final EmailExpList parentView, final Uri data) {
		list = parentView;
		uri = data;
	}

	final EmailExpList list;
	private final Uri uri;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent("android.intent.action.VIEW", uri);
		list.startActivity(intent);
	}
}
