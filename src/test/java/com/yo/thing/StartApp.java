package com.yo.thing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yo.thing.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (not part of the test run): launches SplashActivity against stubs/server, follows the
 * screens that the app opens by itself, and prints the screen it reaches with its visible texts.
 */
public class StartApp extends YoTestBase {

    @Test
    public void start() throws Exception {
        // The server is started by the base class's @Before, so its URL is known before the first
        // screen is built.
        System.out.println("server " + server.url());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("started " + screen.getClass().getName());
        // Follows one screen after another until a screen starts nothing within its quiet window.
        // Earlier screens are left as they are, and only the newest screen is asked for a next
        // one.
        for (Intent next = quietNext(screen); next != null; next = quietNext(screen)) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(c, next).setup().get();
            System.out.println("opened  " + screen.getClass().getName());
        }
        System.out.println("screen  " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    /** The next screen the app opens within 3 s of quiet (HTTP answers included), or null. */
    private static Intent quietNext(Activity screen) throws InterruptedException {
        // The 3000 ms count from the call and are not restarted by activity, so a screen gets
        // about 150 polls of 20 ms each.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void printTexts(View v) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // Shows the text, or else the hint in parentheses, or else nothing. An empty result
            // prints no line.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
            if (text.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
