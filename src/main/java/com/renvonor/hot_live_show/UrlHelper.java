/*
 * Starts an ACTION_VIEW intent for the parsed URL, so the system picks an app that can show it.
 */
package com.renvonor.hot_live_show;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlHelper {

    /**
     * Opens the URL in the browser.
     */
    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
