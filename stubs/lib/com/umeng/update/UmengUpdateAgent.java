// Stand-in for Umeng update's UmengUpdateAgent (com.umeng.update), written for this project: only the members the app calls.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** There is no update server: update() always answers "no update" to the listener, on the main thread. */
public class UmengUpdateAgent {

    /** Umeng's status "no update". */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** No update dialog is ever shown, so the dialog listener is never called. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
