/*
 * Sends JSON bodies by POST on a thread pool and delivers the response text, or a failure, to the
 * callback on the main thread. The session cookie comes from UserDao.UserSession, else JSESSIONID,
 * read when the request is made. At send time the HOST part of the url is swapped for getHost(),
 * so setting the yo.server property sends requests elsewhere, as the tests do. Only HTTP 200
 * counts as success.
 */
package com.yo.thing.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.dao.UserDao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON POST, 带会话cookie; 结果回到主线程
 */
public class MyHttpUtils {

    /** 服务器地址, 可由系统属性 yo.server 设置 */
    public static final String HOST = "https://api.example";

    /**
     * Process-wide fallback session, used when UserDao.UserSession is null.
     */
    public static String JSESSIONID;

    /**
     * Cached pool: concurrent requests get their own threads and idle threads are reused, so
     * answers may arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Posting to this handler runs the callbacks on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getHost() {
        // Read on every request, so a property set later still takes effect.
        return System.getProperty("yo.server", HOST);
    }

    public static void PostRequest(final String url, final String json, final RequestCallBack<String> callBack) {
        // Chosen on the caller's thread before queuing, so a later login does not change a request
        // already queued.
        final String session = UserDao.UserSession != null ? UserDao.UserSession : JSESSIONID;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Only urls that contain HOST are redirected: HOST + "/a" with yo.server set
                    // to S becomes S + "/a".
                    conn = (HttpURLConnection) new URL(url.replace(HOST, getHost())).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // A connect or read timeout lands in the catch below and reaches onFailure.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (session != null) {
                        conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Any other status fails with text such as "500 Internal Server Error", and
                    // the body is not read.
                    if (code != 200) {
                        fail(callBack, new HttpException(code + " " + conn.getResponseMessage()));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    // The body is decoded as UTF-8 whatever charset the server names.
                    final ResponseInfo<String> info = new ResponseInfo<String>(body.toString("UTF-8"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from opening, writing or reading becomes a failure with
                    // e.toString() as its message.
                    fail(callBack, new HttpException(e.toString()));
                } finally {
                    // Runs on the early return for a non-200 status too.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void fail(final RequestCallBack<String> callBack, final HttpException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
