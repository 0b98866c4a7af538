package com.yo.thing.lib.mediaplayer;

import android.util.Log;

public class Logger {

    /**
     * Joins all arguments with no separator, using StringBuilder.append, which writes "null" for a
     * null argument, and logs them at debug level.
     */
    public static void d(String tag, Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o);
        }
        Log.d(tag, sb.toString());
    }
}
