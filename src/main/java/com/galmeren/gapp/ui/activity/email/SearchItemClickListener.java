/*
 * Stores the clicked row's position on the HandleSearch screen, then calls the static
 * HandleSearch.onSearchItemPicked, so the position is already in place when that call runs.
 */
package com.galmeren.gapp.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final HandleSearch search;

    SearchItemClickListener(HandleSearch search) {
        super();
        this.search = search;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.search.position = position;
        HandleSearch.onSearchItemPicked();
    }
}
