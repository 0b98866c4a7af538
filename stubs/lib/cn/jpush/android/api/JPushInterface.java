// Stand-in for the JPush client's JPushInterface (cn.jpush.android.api), written for this project: only the members the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/** Remembers the alias set after login and confirms it on the main thread. */
public class JPushInterface {

    /** The alias pushes are addressed to; null until setAliasAndTags. */
    static volatile String alias;

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
