/*
 * Tracks the highlighted row's position on the HandleSearch screen; when the selection clears
 * nothing changes, so the last position is kept.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final HandleSearch search;

    SearchItemSelectedListener(HandleSearch search) {
        super();
        this.search = search;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.search.position = position;
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
