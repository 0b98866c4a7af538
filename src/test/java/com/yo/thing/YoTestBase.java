package com.yo.thing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.server.YoServer;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.PrefUtils;
import com.yo.thing.utils.http.MyHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against stubs/server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YoTestBase {

    /**
     * Static, so one server serves every test in the JVM. Port 0 lets it take any free port on its
     * first start.
     */
    protected static YoServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = YoServer.start(0);
        }
        // Set again before every test, which undoes a test that pointed the app elsewhere
        // (EventsTest does, and it may fail before restoring it).
        System.setProperty("yo.server", server.url());
        // the app keeps these in statics, which outlive one test's Application
        MyHttpUtils.JSESSIONID = null;
        UserDao.UserSession = null;
        UserDao.UserId = null;
        UserDao.UserTel = null;
        // The field is reached by reflection, and set(null, ...) only works because it is static.
        Field pref = PrefUtils.class.getDeclaredField("mPref");
        pref.setAccessible(true);
        pref.set(null, null);
    }

    /** Lets answers still on their way land in this test, not in the next one. */
    @After
    public void drainAnswers() throws InterruptedException {
        // 15 rounds of idle plus 20 ms sleep give late answers about 300 ms to land.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles before checking, so a condition that already holds returns without
        // sleeping. After 10 s the assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A callback that keeps the answer. */
    public static class Answer extends RequestCallBack<String> {
        public String result;
        public HttpException error;

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            result = responseInfo.result;
        }

        @Override
        public void onFailure(HttpException e, String msg) {
            error = e;
        }

        public String get() {
            // A success whose result is null does not count as an answer here; get then waits out
            // the full timeout.
            waitFor(() -> result != null || error != null);
            if (error != null) {
                // A failed request fails the test, with the HttpException as its cause.
                throw new AssertionError(error);
            }
            return result;
        }
    }
}
