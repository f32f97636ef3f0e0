/*
 * Routes link taps inside the day-event WebView by URL scheme. mailto links open the app's compose
 * screen, http and email links open its own web viewer, and tel links place a call. Returning true
 * tells the WebView the link was handled; any other scheme returns false, so the WebView loads it
 * itself.
 */
package com.galmeren.gapp.ui.activity.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.gapp.ui.activity.email.ComposeEmail;
import com.galmeren.gapp.ui.activity.email.WebViewDisplay;

final class DayEventWebViewClient extends WebViewClient {

    DayEventWebViewClient(CalendarDayEventView s) {
        dayEventView = s;
    }

    final CalendarDayEventView dayEventView;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        String logLine = "url::" + url;

        boolean result = false;

        CalendarDayEventView.logUrl();

        if (url.startsWith("mailto:")) {
            Intent it = new Intent(dayEventView,
                    ComposeEmail.class);
            Bundle bundle = new Bundle();
            bundle.putInt("COMPOSE_TYPE", 3);
            // substring(7) drops the seven characters of "mailto:", so "mailto:x" passes just "x"
            // as the address.
            bundle.putString("GAL_ADDRESS", url.substring(7));
            it.putExtras(bundle);
            dayEventView.startActivityForResult(it, 5);
            result = true;
        } else if (url.startsWith("http:")) {
            Intent it = new Intent(dayEventView,
                    WebViewDisplay.class);
            it.putExtra("URL", url);
            dayEventView.startActivityForResult(it, 5);

            result = true;
        } else if (url.startsWith("tel:")) {
            // ACTION_CALL starts the call at once instead of opening the dialer with the number
            // filled in.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            dayEventView.startActivity(intent);
            result = true;
        } else if (url.startsWith("email:")) {
            // replace swaps every occurrence of "email:", not only the prefix, so
            // "email:host/page" becomes "http:host/page".
            String newUrl = url.replace("email:", "http:");
            Intent it = new Intent(dayEventView,
                    WebViewDisplay.class);
            it.putExtra("URL", newUrl);
            dayEventView.startActivityForResult(it, 5);

            result = true;
        }

        return result;
    }

}
