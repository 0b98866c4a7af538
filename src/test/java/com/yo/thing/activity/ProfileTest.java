/*
 * Robolectric tests of profiles and social screens, run against the local test server. Each test
 * seeds users, events, clips, follows, favourites or works into server.state(), mostly under its
 * monitor, logs in and drives the real screens. Lists are read through their adapters, unwrapped
 * from any wrapper, so the checks count data rows only. Rows are picked by the tv_user_name they
 * show. waitFor, or waitLong for slow work, pumps the main looper until a condition holds.
 * Contacts serves a fixed phone book through a content provider for the contact-matching test.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.yo.server.Model;
import com.yo.server.State;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.fragment.SelfFragment;
import com.yo.thing.fragment.UserInfoFragment;
import com.yo.thing.fragment.WorksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Profiles and people: my profile, works, another user's profile, fans and following, contacts, search. */
public class ProfileTest extends ScreenTestBase {

    /** Makes a user with a name (password secret1). */
    private static State.User user(String tel, String name) {
        State.User u = newUser(tel, "secret1");
        u.name = name;
        return u;
    }

    /** A public event of the owner's with one picture clip of his. */
    private static Model.Event eventWithPhoto(State.User owner, String name) {
        // Creates the event and its first clip under the state's monitor, so both are in place
        // before the server can answer about them.
        synchronized (server.state()) {
            Model.Event e = server.state().newEvent(owner);
            e.name = name;
            photo(owner, e);
            return e;
        }
    }

    private static Model.Clip photo(State.User owner, Model.Event e) {
        synchronized (server.state()) {
            Model.Clip c = server.state().newClip(server.state().newId(), e.eventId, owner);
            // The clip's url points under the test server's /oss path and doubles as its
            // thumbnail, so rows load the picture from that server.
            c.url = server.url() + "/oss/yo/p" + c.clipId + ".jpg";
            c.thumb = c.url;
            c.types = 1;
            c.dpi = "640*480";
            return c;
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * index counts the children of panel_tabs from 0; clicking one switches to that tab.
     */
    private static void tab(View profile, int index) {
        ((ViewGroup) profile.findViewById(R.id.panel_tabs)).getChildAt(index).performClick();
    }

    /** The list's data rows as the adapter draws them. */
    private static List<View> rows(View list) {
        List<View> out = new ArrayList<>();
        ListAdapter a = ((AbsListView) list).getAdapter();
        // Header and footer wrappers are peeled off, so only data rows are counted.
        while (a instanceof WrapperListAdapter) {
            a = ((WrapperListAdapter) a).getWrappedAdapter();
        }
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built fresh by getView with the list as parent, so reading it does not
            // depend on what is scrolled into view.
            out.add(a.getView(i, null, (ViewGroup) list));
        }
        return out;
    }

    private static List<String> names(View list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Every row must have a tv_user_name TextView, or this cast fails.
            out.add(text(row, R.id.tv_user_name));
        }
        return out;
    }

    @Test
    public void myProfileShowsCountsPhotosAndFavourites() throws Exception {
        State.User me = user("13700000701", "阿明");
        me.signature = "爱拍照";
        State.User fan = user("13700000702", "小红");
        Model.Event e = eventWithPhoto(me, "春游");
        // A second photo in the same event, so my photo count is 2.
        Model.Clip second = photo(me, e);
        Model.Clip liked = photo(fan, eventWithPhoto(fan, "秋游"));
        synchronized (server.state()) {
            server.state().following(fan.userId).put(me.userId, server.state().stamp());
            server.state().favorites(me.userId).put(liked.clipId, server.state().stamp());
        }

        MainActivity main = logIn("13700000701");
        SelfFragment self = openMe(main);
        View profile = self.getView();
        // Fans reading 1 means the header has been filled from the server.
        waitFor(() -> "粉丝1".equals(text(profile, R.id.tv_fans)));
        assertEquals("关注0", text(profile, R.id.tv_followers));
        assertEquals("阿明", text(profile, R.id.tv_title));
        assertEquals("爱拍照", text(profile, R.id.tv_motto));
        // The second tab counts my two photos and the third my one favourite.
        assertEquals("2", text(profile, R.id.tv_tab2_count));
        assertEquals("1", text(profile, R.id.tv_tab3_count));

        View photos = self.mF2.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Two rows, one for each of my photo clips.
        waitFor(() -> rows(photos).size() == 2);
        click(main, R.id.layout_index);
        // The profile is reached again from the timeline tab, and its lists are read from this
        // instance.
        SelfFragment again = openMe(main);
        // Index 2 is the third tab, the favourites.
        tab(again.getView(), 2);
        View favourites = again.mF3.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        tapHeader(favourites); // the space under the profile's header, before the favourites came
        waitFor(() -> rows(favourites).size() == 1);
        // Tapping the header placeholder once the favourite is shown must start nothing, as
        // checked next.
        tapHeader(favourites);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.sendBroadcast(new Intent("del_fav").putExtra("clipId", liked.clipId)); // as ClipDetailActivity does
        // The del_fav broadcast with the clip's id removes the row from the favourites.
        waitFor(() -> rows(favourites).isEmpty());
    }

    /** Taps the grid's header placeholder (its first child) as the grid reports a tap. */
    private static void tapHeader(View grid) {
        AdapterView<?> g = (AdapterView<?>) grid;
        // performItemClick goes to the grid's item-click listener with position 0 and that
        // position's id, as a real tap on the first child would.
        g.performItemClick(g.getChildAt(0), 0, g.getItemIdAtPosition(0));
    }

    /** Runs the main looper until the condition holds, for slower things than waitFor's 10 s. */
    private static void waitLong(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Deadline of 90 seconds from now.
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            // Idling the main looper runs the tasks that background threads have posted, so their
            // results reach the views before the check.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed and the condition was still
            // false at the last check.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void makeAWorkFromAnEventAndSeeItDoneInWorks() throws Exception {
        State.User me = user("13700000703", "阿杰");
        Model.Event e = eventWithPhoto(me, "海边");
        MainActivity main = logIn("13700000703");

        Intent detail = new Intent(main, EventDetailActivity.class).putExtra("eventId", e.eventId);
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        // The right title panel being shown signals that the event has loaded.
        waitFor(() -> event.findViewById(R.id.title_right_panel).isShown());
        click(event, R.id.btn_make_movie);
        // The latest dialog is the make confirmation; its OK button asks the server for the work.
        Dialog make = ShadowDialog.getLatestDialog();
        make.findViewById(R.id.dialog_ok_tv).performClick();
        waitFor(() -> "已开始制作，完成后在作品中查看".equals(ShadowToast.getTextOfLatestToast()));

        SelfFragment self = openMe(main);
        View works = self.mF1.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // One row in Works, for the new work.
        waitFor(() -> rows(works).size() == 1);
        View row = rows(works).get(0);
        // The work's row shows the event's name in tv_fans.
        assertEquals("海边", text(row, R.id.tv_fans));
        // While the work is being made, its progress ring shows and the play icon is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.roundProgressBar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_pic_play).getVisibility());

        // showing Works again loads it anew, still with one thread polling its progress
        long pollers = pollers();
        // Clicking the Me tab while Works shows loads the list again; the number of
        // ExecuteTaskThread threads must be the same before and after, so the reload adds no
        // second poller.
        click(main, R.id.layout_me);
        waitFor(() -> rows(works).size() == 1);
        assertEquals(pollers, pollers());

        // staying on Works: its progress is polled till done, and the picture opens the work's clip
        waitLong(() -> !rows(works).isEmpty() && rows(works).get(0).findViewById(R.id.roundProgressBar).getVisibility() == View.INVISIBLE);
        // An INVISIBLE progress ring marks the work as done; the play icon is then shown.
        View done = rows(works).get(0);
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_pic_play).getVisibility());
        done.findViewById(R.id.iv_pic).performClick();
        Intent clip = nextStarted(main);
        assertEquals(ClipDetailActivity.class.getName(), clip.getComponent().getClassName());
        // The clip Intent carries the orderId of the first product in the server's state.
        assertEquals(server.state().products().get(0).orderId, clip.getStringExtra("orderId"));
        ClipDetailActivity work = open(clip);
        // The work's clip screen shows the event's name once it has loaded.
        waitFor(() -> "海边".equals(text(work.getWindow().getDecorView(), R.id.tv_clip_event)));
    }

    private static long pollers() {
        // Counts the live ExecuteTaskThread threads in the JVM, as listed by
        // Thread.getAllStackTraces; threads that have ended drop out of the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof WorksFragment.ExecuteTaskThread).count();
    }

    /** The row whose tv_user_name is the name, clicked at the view that the id names. */
    private static void clickRow(View list, String name, int id) {
        for (View row : rows(list)) {
            if (name.equals(text(row, R.id.tv_user_name))) {
                row.findViewById(id).performClick();
                return;
            }
        }
        // The failure message lists every name the list shows.
        throw new AssertionError(name + " not in " + names(list));
    }

    @Test
    public void openAFansProfileFollowThemThenSeeThemUnderFollowingAndMeUnderTheirFans() throws Exception {
        State.User me = user("13700000711", "阿强");
        State.User lily = user("13700000712", "莉莉丝");
        eventWithPhoto(lily, "画展");
        photo(me, eventWithPhoto(me, "球赛"));
        synchronized (server.state()) {
            // She follows me, so my fans count becomes 1.
            server.state().following(lily.userId).put(me.userId, server.state().stamp());
        }
        MainActivity main = logIn("13700000711");
        SelfFragment self = openMe(main);
        waitFor(() -> "粉丝1".equals(text(self.getView(), R.id.tv_fans)));
        self.getView().findViewById(R.id.tv_fans).performClick();
        FansActivity myFans = open(nextStarted(main));
        waitFor(() -> names(myFans.findViewById(R.id.listview)).contains("莉莉丝"));
        // The right panel of her row opens her profile.
        clickRow(myFans.findViewById(R.id.listview), "莉莉丝", R.id.right_panel);

        // Her profile is built from the Intent that the fans list started; the controller is kept
        // so it can be recreated later.
        ActivityController<UserInfoActivity> hersShown = Robolectric.buildActivity(UserInfoActivity.class, nextStarted(myFans)).setup();
        UserInfoActivity profile = hersShown.get();
        View header = profile.findViewById(R.id.header);
        assertEquals("莉莉丝", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        // My own title bar is hidden on someone else's profile.
        assertEquals(View.GONE, profile.findViewById(R.id.me_titlebar).getVisibility());
        // She follows one user (me) and has no fans yet.
        waitFor(() -> "关注1".equals(text(header, R.id.tv_followers)));
        assertEquals("粉丝0", text(header, R.id.tv_fans));
        // One photo and one event; the third tab is labelled 活动 on another user's profile.
        assertEquals("1", text(header, R.id.tv_tab2_count));
        assertEquals("1", text(header, R.id.tv_tab3_count));
        assertEquals("活动", text(header, R.id.tv_third_count));
        UserInfoFragment hers = (UserInfoFragment) profile.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        View herPhotos = hers.mF2.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        waitFor(() -> rows(herPhotos).size() == 1);
        header.findViewById(R.id.btn_follow).performClick();
        // The follow is checked in the server's state, not on screen.
        waitFor(() -> server.state().follows(me.userId, lily.userId));

        header.findViewById(R.id.tv_fans).performClick();
        FansActivity lilysFans = open(nextStarted(profile));
        // Her fans list now includes me.
        waitFor(() -> names(lilysFans.findViewById(R.id.listview)).contains("阿强"));

        self.getView().findViewById(R.id.tv_followers).performClick();
        FollowersActivity myFollowing = open(nextStarted(main));
        // My following list holds exactly her.
        waitFor(() -> names(myFollowing.findViewById(R.id.listview)).equals(List.of("莉莉丝")));

        // turned: her profile is made again from its saved state, once, still hers
        UserInfoActivity turned = hersShown.recreate().get();
        // One child in frame_content: the fragment is restored from the saved state, not added a
        // second time.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.frame_content)).getChildCount());
        View again = turned.findViewById(R.id.header);
        // Her fans count of 1 now comes from my follow.
        waitFor(() -> "粉丝1".equals(text(again, R.id.tv_fans)));
        assertEquals("莉莉丝", ((TextView) turned.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aProfileOpenedWhileLoggedOutShowsTheUserAndHisWorks() throws Exception {
        State.User lily = user("13700000741", "莉莉丝");
        Model.Event e = eventWithPhoto(lily, "画展");
        synchronized (server.state()) {
            // Another user follows her, so her fans count is 1.
            server.state().following(user("13700000742", "阿伟").userId).put(lily.userId, server.state().stamp());
            Model.Product work = server.state().newProduct(lily, e, photo(lily, e));
            work.progress = 100;
            // A finished work: progress 100 and status DONE.
            work.status = Model.Product.DONE;
        }
        // Built from the application context, with nobody logged in.
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("userId", lily.userId).putExtra("userName", "莉莉丝");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, asked).setup().get();
        View header = profile.findViewById(R.id.header);
        waitFor(() -> "粉丝1".equals(text(header, R.id.tv_fans)));
        // The follow button still shows while logged out.
        assertEquals(View.VISIBLE, header.findViewById(R.id.btn_follow).getVisibility());

        UserInfoFragment hers = (UserInfoFragment) profile.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        tab(profile.getWindow().getDecorView(), 1);
        // Going to tab 1 and back to tab 0 shows the works list that is read next.
        tab(profile.getWindow().getDecorView(), 0);
        View works = hers.mF1.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        waitFor(() -> rows(works).size() == 1);
    }

    @Test
    public void herEventsLoadMoreAgainAfterANetworkFailure() throws Exception {
        user("13700000751", "阿伟");
        State.User lily = user("13700000752", "莉莉丝");
        for (int i = 1; i <= 12; i++) {
            // Twelve events, more than the first page of ten.
            eventWithPhoto(lily, "画展" + i);
        }
        MainActivity main = logIn("13700000751");
        Intent asked = new Intent(main, UserInfoActivity.class).putExtra("userId", lily.userId).putExtra("userName", "莉莉丝");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, asked).setup().get();
        tab(profile.getWindow().getDecorView(), 2);
        UserInfoFragment hers = (UserInfoFragment) profile.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        AbsListView events = (AbsListView) hers.mF4.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        waitFor(() -> rows(events).size() == 10);

        System.setProperty("yo.server", "http://127.0.0.1:1"); // the network is gone
        // The fling reaches the end and asks for the next page from the unreachable address, which
        // fails.
        events.fling(20000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> "获取数据失败，请刷新重试".equals(ShadowToast.getTextOfLatestToast()));
        // The real address is restored before the retry; after the failure the list must still ask
        // again and add the last two, 10 + 2 = 12.
        System.setProperty("yo.server", server.url());
        events.fling(20000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> rows(events).size() == 12);
    }

    /** The phone's contacts, as the contacts app would give them. */
    public static class Contacts extends QueryProvider {
        /**
         * Static, so a test can fill it before the provider is built; each entry is a name and a
         * phone number, in that order.
         */
        static final List<String[]> people = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are the ones the caller asks for, and each row gives seven values in a
            // fixed order: index, name, number, name again, index, 0L and "k" followed by the
            // index. MatrixCursor rejects a row whose length differs from the column count, so the
            // projection must list seven columns in the matching order.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < people.size(); i++) {
                c.addRow(new Object[] {i, people.get(i)[0], people.get(i)[1], people.get(i)[0], i, 0L, "k" + i});
            }
            return c;
        }
    }

    @Test
    public void matchContactsFindsARegisteredPhone() throws Exception {
        user("13700000721", "阿亮");
        user("13700000722", "老王");
        Contacts.people.clear();
        // The first number belongs to the second seeded user once its spaces are dropped; the
        // second number belongs to no user.
        Contacts.people.add(new String[] {"王哥", "137 0000 0722"});
        Contacts.people.add(new String[] {"陌生人", "13700000729"});
        // The provider is registered under the contacts authority, so the app's contact query
        // reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        MainActivity main = logIn("13700000721");
        openMe(main).getView().findViewById(R.id.title_left_menu).performClick();
        AddFriendsActivity addFriends = open(nextStarted(main));
        click(addFriends, R.id.rlContactFriends);
        FollowersActivity matched = open(nextStarted(addFriends));
        // The match shows the contact's name from the phone, not the user's name on the server.
        waitFor(() -> names(matched.findViewById(R.id.listview)).equals(List.of("王哥")));
    }

    @Test
    public void searchFindsAnEventAndAUserByPartOfTheNameButNotAnEmptyKeyword() throws Exception {
        State.User me = user("13700000731", "阿飞");
        State.User bbq = user("13700000732", "烧烤达人");
        eventWithPhoto(bbq, "周末烧烤大会");
        MainActivity main = logIn("13700000731");
        // The left title button of the shown fragment switches screens; the wait below lasts until
        // the shown fragment has a right title button and no left one.
        shown(main).getView().findViewById(R.id.title_left_menu).performClick();
        waitFor(() -> shown(main) != null && shown(main).getView() != null
                && shown(main).getView().findViewById(R.id.title_right_menu) != null
                && shown(main).getView().findViewById(R.id.title_left_menu) == null);
        shown(main).getView().findViewById(R.id.title_right_menu).performClick();
        // turned: the screen is made again from its saved state
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup().recreate().get();

        TextView keyword = (TextView) search.findViewById(R.id.et_search);
        // An empty keyword is refused with a toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        keyword.setText("烧烤");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // One event matches part of its name.
        waitFor(() -> rows(results(search)).size() == 1);
        assertEquals("周末烧烤大会", text(rows(results(search)).get(0), R.id.tv_event_name));

        // btn_search_user switches to user search, and the same keyword is searched again.
        search.findViewById(R.id.btn_search_user).performClick();
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(results(search)).equals(List.of("烧烤达人")));
        // The follow icon in that user's row follows him, as checked on the server.
        clickRow(results(search), "烧烤达人", R.id.iv_follow);
        waitFor(() -> server.state().follows(me.userId, bbq.userId));
    }

    /** The result list that the search screen shows (events or users). */
    private static View results(SearchActivity search) {
        // Pending fragment transactions run first, so the switch between event and user results
        // has taken effect before the lookup.
        search.getSupportFragmentManager().executePendingTransactions();
        ViewGroup content = (ViewGroup) search.findViewById(R.id.frame_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View list = content.getChildAt(i).findViewById(R.id.listview);
            // Only a visible child counts, since both result lists can be in frame_content at
            // once.
            if (list != null && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return list;
            }
        }
        throw new AssertionError("no result list");
    }
}
