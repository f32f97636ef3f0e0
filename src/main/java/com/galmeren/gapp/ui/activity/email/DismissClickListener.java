/*
 * Dialog button handler that dismisses the dialog whose button was clicked, whatever button index
 * is passed.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{

final ComposeEmail composeEmail;

DismissClickListener(ComposeEmail composeemail) {
	super();
	composeEmail = composeemail;
}

@Override
public void onClick(DialogInterface dialoginterface, int i) {
	dialoginterface.dismiss();
}
}
