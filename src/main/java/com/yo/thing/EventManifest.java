/*
 * Wraps LocalBroadcastManager so app components can publish and subscribe to in-process events
 * named by action strings, optionally carrying one Serializable payload under the DATA key.
 * Receivers added through register should later be removed with unregister, passing the same
 * receiver object.
 */
package com.yo.thing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * event manager
 */
public class EventManifest {
    private static final String TAG = EventManifest.class.getSimpleName();

    public static final String DATA = "data";

    public static final String LOGIN_NOTIFY = "com.pizidea.yoevent.login";

    public static final String MSG_NOTIFY = "com.pizidea.yoevent.msg";

    public static final String APP_EXIT_NOTIFY = "com.pizidea.yoevent.appexit";


    /**
     * Subscribes one receiver to every given action through a single filter; with no actions the
     * filter matches nothing.
     */
    public static void register(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter i = new IntentFilter();
        for (int j = 0; j < actions.length; j++) {
            i.addAction(actions[j]);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, i);
    }

    /**
     * A null receiver is skipped instead of being passed to the manager.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void notify(Context context, String action) {
        Intent it = new Intent();
        it.setAction(action);
        // Delivery is asynchronous: receivers run later on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(it);
    }

    public static void notify(Context context, String action, Serializable data) {
        Intent it = new Intent();
        it.setAction(action);
        // With a null payload the event carries no DATA extra, so receivers must handle it being
        // absent.
        if (data != null) it.putExtra(DATA, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(it);
    }
}
