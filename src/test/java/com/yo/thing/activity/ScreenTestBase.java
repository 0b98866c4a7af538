package com.yo.thing.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.yo.server.State;
import com.yo.thing.YoTestBase;
import com.yo.thing.utils.MD5;

import org.robolectric.Robolectric;

/** Helpers for driving the app's screens as a user does. */
public abstract class ScreenTestBase extends YoTestBase {

    /** Waits until the activity (or the app) starts another screen, and returns its Intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the Intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** An account that exists on the server already. */
    protected static State.User newUser(String tel, String pwd) {
        synchronized (server.state()) {
            return server.state().newUser(tel, MD5.getMD5(pwd));
        }
    }
}
