/*
 * Dialog key listener that finishes the WebViewDisplay activity when Back is pressed while its
 * dialog shows.
 */
package com.galmeren.gapp.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DisplayBackKeyListener implements DialogInterface.OnKeyListener {
	
	final WebViewDisplay display;
	
	DisplayBackKeyListener(WebViewDisplay display) {
		this.display = display;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            display.finish();
        }
        // Returning false leaves the key unconsumed, so the dialog still gets Back too.
        return false;
    }
}
