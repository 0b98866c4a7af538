// Stand-in for the Umeng social share SDK (the app's UMengUtils wrapped it): it builds the shared link and records it.
package com.yo.thing.utils;

import android.app.Activity;
import android.util.Log;

public class UMengUtils {

    /** The last link shared, for a test to read. */
    public static String lastShared;

    /**
     * Shows no share panel, unlike the Umeng share SDK; it only records and logs the link.
     */
    public static void share(Activity activity, String clipId, String title, String imageUrl, String urlPrefix, int types) {
        lastShared = urlPrefix + clipId;
        Log.i("UMengUtils", "share " + title + " " + lastShared + " " + imageUrl + " " + types);
    }
}
