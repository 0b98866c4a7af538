/*
 * Display-metric helpers: dp to pixel conversion, screen size in pixels and density.
 */
package com.yo.thing.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class UiTool {

    public static int convertDpToPixel(float dp, Context context) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 3dp at density 1.5 is 4.5 +
        // 0.5 = 5.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
