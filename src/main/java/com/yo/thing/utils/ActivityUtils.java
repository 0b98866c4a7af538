/*
 * Reads the app's versionCode from PackageManager, returning 0 if the lookup throws.
 */
package com.yo.thing.utils;

import android.content.Context;

public class ActivityUtils {

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
