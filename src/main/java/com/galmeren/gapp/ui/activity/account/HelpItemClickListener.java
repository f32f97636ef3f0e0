/*
 * Opens the help text for the tapped row of the help list. Rows 0 to 5 each show a titled dialog
 * built from string resources. Row 4 instead shows a one-entry list handled by
 * SupportHelpClickListener. Any other row does nothing.
 */
package com.galmeren.gapp.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.gapp.ui.activity.R;

final class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final Help help;

    HelpItemClickListener(Help help1) {
        this.help = help1;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        String s = (new StringBuilder("adptrView::")).append(i).append(":::").append(l).append(":::").append(view.getId()).toString();
        // Help.init runs on every tap, before the dialog is chosen.
        Help.init();
        switch (i) {
            default:
                break;
            case 0:
                // showDialog takes the message text first and the title second.
                help.showDialog(help.getString(R.string.acc_setup_help), help.getString(R.string.title_account_setup));
                break;
            case 1:
                // Account types 14, 15 and 16 get the alternate sync help text; every other value
                // gets the standard one.
                if (help.configuredAccountType == 14 || help.configuredAccountType == 16 || help.configuredAccountType == 15) {
                    help.showDialog(help.getString(R.string.lotus_zimbra_sync_help), help.getString(R.string.sync_label));
                    break;
                }
                help.showDialog(help.getString(R.string.sync_help), help.getString(R.string.sync_label));
                break;
            case 2:
                help.showDialog(help.getString(R.string.conflict_res_help), help.getString(R.string.conflict_label));
                break;
            case 3:
                help.showDialog(help.getString(R.string.security_help), help.getString(R.string.pin_security_label));
                break;
            case 4:
                // The support text is the only list entry, so tapping it goes to
                // SupportHelpClickListener, which is given this listener.
                String as[] = {
                        help.getString(R.string.support_help)
                };
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(help);
                builder = builder.setTitle(R.string.support_label);
                DialogInterface.OnClickListener supportListener = new SupportHelpClickListener(this);
                builder = builder.setItems(as, supportListener);
                // A null listener makes the OK button simply close the dialog.
                DialogInterface.OnClickListener onclicklistener1 = null;
                builder.setPositiveButton(R.string.ok_button, onclicklistener1).create().show();
                break;
            case 5:
                help.showDialog(help.getString(R.string.about_details), help.getString(R.string.about_label));
                break;
        }
    }
}
