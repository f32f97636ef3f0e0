/*
 * Opens the contact picker screen for one filter field and records which field asked, so the
 * picked contact can be routed back when the result returns.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

import com.galmeren.gapp.ui.activity.email.ContactCompose;

final class ContactPickClickListener implements View.OnClickListener {
    ContactPickClickListener(final CalendarEventAddEdit activity) {
        this.activity = activity;
    }

    final CalendarEventAddEdit activity;

    @Override
    public final void onClick(View view) {
        final Intent contactPickIntent = new Intent(activity,
                ContactCompose.class);
        // The clicked view's tag must be a String holding an integer, or parseInt throws
        // NumberFormatException; it tells the result handler which field to fill.
        activity.filterTarget = Integer.parseInt((String) view.getTag());

        contactPickIntent.putExtra("ACTION", "email_filters");
        // The pick comes back to the activity under request code 5.
        activity.startActivityForResult(contactPickIntent, 5);
    }
}
