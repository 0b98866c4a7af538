// Stand-in for the JPush client's JPushInterface (cn.jpush.android.api), written for this project: only the members the app calls.
// It is a plain stand-in: instead of JPush's push channel it polls the server's POST /push/fetch (stubs/server PushRoutes) for the
// alias, from a daemon thread started by setAliasAndTags (every few seconds), and fetchNow lets a test fetch at once. Each push
// is delivered as the SDK delivers a custom message: a broadcast to the app's package that its manifest receiver picks up.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/** Remembers the alias set after login, confirms it on the main thread, and delivers the pushes kept for it. */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    /** The push service: the app's server address (system property yo.server, default the address the app names). */
    private static final String DEFAULT_SERVER = "https://api.example";
    private static final long POLL_MS = 3000;

    /** The alias pushes are addressed to; null until setAliasAndTags. */
    static volatile String alias;
    /** The application that receives the pushes. */
    private static volatile Context appContext;
    private static Thread poller;

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        appContext = context.getApplicationContext();
        startPolling();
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

    /** Fetches the pushes kept for the alias now and delivers them (on the main thread); the stand-in's hook for tests. */
    public static void fetchNow(Context context) {
        appContext = context.getApplicationContext();
        fetch();
    }

    private static synchronized void startPolling() {
        if (poller != null) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(POLL_MS);
                        fetch();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable e) {
                        Log.w("JPushInterface", "fetch failed: " + e);
                    }
                }
            }
        }, "jpush-poll");
        poller.setDaemon(true);
        poller.start();
    }

    /** One fetch, one at a time, so that no push is delivered twice or out of order. */
    private static synchronized void fetch() {
        final String a = alias;
        final Context context = appContext;
        if (a == null || context == null) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("alias", a);
        JsonObject answer = JsonParser.parseString(post(System.getProperty("yo.server", DEFAULT_SERVER) + "/push/fetch",
                body.toString())).getAsJsonObject();
        if (answer.get("errorCode").getAsInt() != 0) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (JsonElement e : answer.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
            intent.addCategory(context.getPackageName());
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MSG_ID, m.get("msgId").getAsString());
            intent.putExtra(EXTRA_CONTENT_TYPE, m.get("contentType").getAsString());
            intent.putExtra(EXTRA_TITLE, m.get("title").getAsString());
            intent.putExtra(EXTRA_MESSAGE, m.get("message").getAsString());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (context == appContext) {
                        context.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private static String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("push fetch " + url, e);
        }
    }
}
