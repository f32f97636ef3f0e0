/*
 * Handles the confirm button of a go-to-page dialog. It reads the number typed into the dialog's
 * goto_page field. In range, it sets the list's static page number and refreshes; otherwise it
 * sends message 1 to the list's main handler.
 */
package com.galmeren.gapp.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.gapp.ui.activity.R;

final class GotoPageListener implements DialogInterface.OnClickListener {

    final EmailExpList list;
    private final int maxPage;

    /**
     * The page navigation button listener.
     * 
     * @param maxPage
     *            - the maximum number of pages
     */
    GotoPageListener(final EmailExpList list,
                             final int maxPage) {
        this.list = list;
        this.maxPage = maxPage;
    }

   
    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {
        // -1 remains when the cast, lookup or parse fails, so an empty or non-numeric entry falls
        // into the out-of-range branch.
        int selectedPage = -1;
        // Check user entered page number
        try {
        	final AlertDialog alert = (AlertDialog) dialog;
            final EditText gotoPage = (EditText) alert
                    .findViewById(R.id.goto_page);
            selectedPage = Integer.parseInt(gotoPage.getText()
                    .toString());
        } catch (Exception ex) {}
        // Valid pages run from 1 to maxPage inclusive; with maxPage 5, the entries 0, 6 or "abc"
        // send message 1, while 3 moves to page 3.
        if ((selectedPage <= 0) || (selectedPage > maxPage)) {
        	list.mainHandler.sendEmptyMessage(1);
        } else {
        	EmailExpList.pageNumber = selectedPage;
            list.refreshList();
        }
        // Dismissed after either branch.
        if (dialog != null)
            dialog.dismiss();
    }
}
