/*
 * Logs every uncaught exception with its thread name, then hands it to the handler that was the
 * default when init ran, so the crash still ends as the system would end it. A single shared
 * instance is used.
 */
package com.yo.thing.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常: 记录日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The earlier default is kept so uncaughtException can pass the crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
