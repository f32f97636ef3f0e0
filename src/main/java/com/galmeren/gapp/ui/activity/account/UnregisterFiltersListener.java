/*
 * Click handler on the email filters screen. It unregisters the screen receiver, ignoring any
 * failure, and then calls EmailFilters.saveFilters with this screen.
 */
package com.galmeren.gapp.ui.activity.account;

import android.view.View;

final class UnregisterFiltersListener implements View.OnClickListener {
    final EmailFilters filters;

    UnregisterFiltersListener(EmailFilters emailfilters) {
        this.filters = emailfilters;
    }

    @Override
    public final void onClick(View view) {
        try {
            filters.unregisterReceiver(filters.screenReceiver);
        } catch (Exception exception) {
        }
        EmailFilters.saveFilters(filters);
    }
}
