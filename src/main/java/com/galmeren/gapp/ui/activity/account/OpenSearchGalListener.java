/*
 * Opens the SearchGAL screen from the email filters screen and marks the request with ACTION
 * "email_filters". The result returns to the filters screen under request code 0.
 */
package com.galmeren.gapp.ui.activity.account;

import android.content.Intent;
import android.view.View;

import com.galmeren.gapp.ui.activity.contact.SearchGAL;

final class OpenSearchGalListener implements View.OnClickListener {
    final EmailFilters filters;

    OpenSearchGalListener(EmailFilters emailfilters) {
        this.filters = emailfilters;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.filters, SearchGAL.class);
        intent.putExtra("ACTION", "email_filters");
        this.filters.startActivityForResult(intent, 0);
    }
}
