package com.yo.thing.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.yo.server.State;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoTestBase;
import com.yo.thing.fragment.SelfFragment;
import com.yo.thing.utils.MD5;

import org.robolectric.Robolectric;

/** Helpers for driving the app's screens as a user does. */
public abstract class ScreenTestBase extends YoTestBase {

    /** Waits until the activity (or the app) starts another screen, and returns its Intent. */
    protected static Intent nextStarted(Activity activity) {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // intent out. Each call takes the intent off the activity's started queue, so one start
        // can be read only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the Intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name. If the caller's T does not match it,
        // the unchecked cast fails only at the caller's assignment.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is live and laid out when it is
        // returned.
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
        // The user is added while holding the state's lock, so no other holder of that lock sees
        // it half made.
        synchronized (server.state()) {
            // The password is kept as its MD5, the same form the app sends when logging in.
            return server.state().newUser(tel, MD5.getMD5(pwd));
        }
    }

    /** Logs in through the start and login screens (password secret1) and lands on Main. */
    protected static MainActivity logIn(String tel) throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btnLogin);
        LoginActivity login = open(nextStarted(start));
        type(login, R.id.etUserName, tel);
        type(login, R.id.etUserCode, "secret1");
        click(login, R.id.btnLogin);
        return open(nextStarted(login));
    }

    /** Main's "me" tab: my profile. */
    protected static SelfFragment openMe(MainActivity main) {
        click(main, R.id.layout_me);
        // Both the instanceof cast and getView() below need the fragment to be the one in the
        // container and to have built its view.
        waitFor(() -> shown(main) instanceof SelfFragment && shown(main).getView() != null);
        return (SelfFragment) shown(main);
    }

    protected static Fragment shown(MainActivity main) {
        // This is null while nothing has been added to the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A test content provider that only answers queries. */
    public abstract static class QueryProvider extends ContentProvider {
        /**
         * Subclasses supply only query(). Every other call changes nothing and answers null or 0
         * rows.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
