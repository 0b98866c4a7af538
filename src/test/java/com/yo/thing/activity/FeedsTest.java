/*
 * Robolectric tests of the main screen's feeds, run against the local test server. Each test seeds
 * users and events into server.state(), logs in through YoApp and drives MainActivity. The feeds
 * are read by walking views and adapter rows into a list of strings. Taps on rows are then checked
 * by the Intent they start and its extras. Helpers look up views only inside the visible page of
 * R.id.container, because hidden tabs carry the same ids. Most writes to the server's state are
 * made while holding its monitor, and one test holds that monitor to hold back the server's
 * answers until two requests are queued.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.server.Model;
import com.yo.server.State;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.UMengUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen's feeds: my timeline on the first tab; Hot and Following under Discovery. */
public class FeedsTest extends ScreenTestBase {

    /** Logs the user in through the app and opens MainActivity on its first tab. */
    private static ActivityController<MainActivity> logInToMain(String tel) {
        // The Answer collects the server's reply to the real login call; its get() text is parsed
        // as a LoginBean, so initLogin stores the session that a user logging in would get. Both
        // calls must hash the same password that user() seeds, secret1.
        Answer a = new Answer();
        YoApp.getInstance().login(tel, MD5.getMD5("secret1"), a);
        YoApp.getInstance().initLogin(GsonUtils.jsonToBean(a.get(), new LoginBean()), tel, MD5.getMD5("secret1"));
        // setup() takes the activity through create, start and resume, so the first tab's views
        // can be looked up as soon as the controller is returned.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Seeds a server user with password secret1 and sets the display name that the rows and
     * profile Intents are expected to carry.
     */
    private static State.User user(String tel, String name) {
        State.User u = newUser(tel, "secret1");
        u.name = name;
        return u;
    }

    private static Model.Event event(State.User owner, String name, String tag, int isPrivate) {
        // The fields are set under the state's monitor, the same lock the tests hold elsewhere to
        // hold back the server's answers; isPrivate is 1 for a private event and 0 for a public
        // one, as the private-icon and Following checks read it.
        synchronized (server.state()) {
            Model.Event e = server.state().newEvent(owner);
            e.name = name;
            e.tag = tag;
            e.isPrivate = isPrivate;
            return e;
        }
    }

    /** A view of the shown tab's fragment (hidden tabs and BaseActivity's title bar have the same ids). */
    private static View inTab(Activity main, int id) {
        ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View page = container.getChildAt(i);
            // A page counts only if it is visible and holds the id. The first such page in child
            // order wins, and null comes back while no visible page has the view yet, which the
            // waitFor conditions rely on.
            if (page.getVisibility() == View.VISIBLE && page.findViewById(id) != null) {
                return page.findViewById(id);
            }
        }
        return null;
    }

    /** The texts that a view shows, rows of lists included (made by their adapters), in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // A null view list makes collect gather only the strings.
        collect(v, out, null);
        return out;
    }

    /** The view showing the text, from the views of texts(root). */
    private static View find(View root, String text) {
        List<View> found = new ArrayList<View>();
        // This walks the same views, in the same order, that texts() reports; when two views show
        // the same text, the first one found is used.
        collect(root, new ArrayList<String>(), found);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        // The message lists everything that is shown, so a missing row can be told from a row with
        // the wrong text.
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /**
     * Depth-first walk. A TextView (including subclasses such as Button) adds its text and is not
     * descended into. An AdapterView is read through its adapter rather than its children, so rows
     * that are not laid out or are off screen are counted too. Any other ViewGroup is walked child
     * by child.
     */
    private static void collect(View v, List<String> out, List<View> views) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
            if (views != null) {
                views.add(v);
            }
        } else if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            // A null adapter counts as no rows, so a list that is still loading yields nothing
            // instead of failing.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // Each row is built by getView with no view to recycle and the list as its parent.
                collect(a.getView(i, null, (ViewGroup) v), out, views);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, views);
            }
        }
    }

    /** Taps the row (or the part of it) that shows the text. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        // Climbs from the TextView to the nearest ancestor that has a click listener, since the
        // listener often sits on the row's layout rather than on the text; such an ancestor must
        // exist, or the climb runs off the top of the tree.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static Intent opened(Activity main, Class<?> screen, String key, String value) {
        Intent next = nextStarted(main);
        // Class names are compared, so the check holds whichever package the component was built
        // with.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
        return next;
    }

    /** From the timeline's title bar to Discovery; its tab strip switches to "热门" or "关注". */
    private static View discovery(MainActivity main, String tab) {
        // The left button in the timeline tab's title bar switches to Discovery.
        inTab(main, R.id.title_left_menu).performClick();
        // The switch may finish on a later looper pass, so this waits for the Discovery page's tab
        // strip to be the visible one.
        waitFor(() -> inTab(main, R.id.tabs) != null);
        // The tab label's own TextView, found by its text in the strip, is clicked, not a parent.
        find(inTab(main, R.id.tabs), tab).performClick();
        // Both pager pages, the Following grid and the Hot list, must exist before callers read
        // either; the returned pager's current item tells which tab was picked.
        waitFor(() -> inTab(main, R.id.gridview) != null && inTab(main, R.id.listview) != null);
        return inTab(main, R.id.vpager);
    }

    /** Lets the answers on their way land (the server is local and quick). */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idling the main looper with 20 ms sleeps, about one second in all, let
        // replies from background threads post their results and be handled. Unlike waitFor it
        // checks nothing, so it is used before asserting an absence or a count that would already
        // hold too early.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void timelineNewestFirstThenOlderOnesAndOpensCards() throws Exception {
        State.User me = user("13600000501", "小事");
        List<Model.Event> mine = new ArrayList<Model.Event>();
        for (int i = 1; i <= 12; i++) {
            // Twelve of my events, numbered 1 to 12 in creation order; only the twelfth is
            // private.
            mine.add(event(me, "事记" + i, "旅行", i == 12 ? 1 : 0));
        }
        // Another user's public event, which must not appear on my timeline.
        event(user("13600000502", "别人"), "别人的事记", "旅行", 0);
        MainActivity main = logInToMain("13600000501").get();
        ListView list = (ListView) inTab(main, R.id.listview);
        // 事记3 showing means the first page is in: newest first with ten to a page, it holds 事记12
        // down to 事记3.
        waitFor(() -> texts(list).contains("事记3"));
        List<String> shown = texts(list);
        // Only my rows start with 事记, since 别人的事记 starts differently, so this counts exactly the
        // first page's ten rows.
        assertEquals(10, shown.stream().filter(t -> t.startsWith("事记")).count());
        assertTrue(shown.indexOf("事记12") < shown.indexOf("事记11"));
        assertTrue(shown.indexOf("事记4") < shown.indexOf("事记3"));
        // 事记2 and 事记1 belong to the second page, which has not been asked for yet.
        assertFalse(shown.contains("事记2"));
        assertFalse(shown.contains("别人的事记"));
        View newest = find(list, "事记12");
        // The private icon is looked up in the title's direct parent, the part of the row that
        // holds both.
        assertEquals(View.VISIBLE, ((View) newest.getParent()).findViewById(R.id.iv_isPrivate).getVisibility());
        assertEquals(View.GONE, ((View) find(list, "事记11").getParent()).findViewById(R.id.iv_isPrivate).getVisibility());

        // the user flings to the end: the next page (needCount 10) brings the older ones
        list.fling(20000);
        // Idling with two seconds of looper time lets the fling's scroll run to the end, so the
        // list asks for its next page.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> texts(list).contains("事记1"));
        shown = texts(list);
        // 12 = the 10 of the first page + the 2 older ones, with no row repeated.
        assertEquals(12, shown.stream().filter(t -> t.startsWith("事记")).count());
        assertTrue(shown.indexOf("事记3") < shown.indexOf("事记2"));
        assertTrue(shown.indexOf("事记2") < shown.indexOf("事记1"));

        tap(list, "事记2");
        // mine.get(1) is 事记2, because the list is zero-based and the events were numbered from 1.
        opened(main, EventDetailActivity.class, "eventId", mine.get(1).eventId);
        ((View) find(list, "事记2").getParent()).findViewById(R.id.iv_avatar).performClick();
        // The avatar in the same row opens the owner's profile, with his id and his name as
        // extras.
        assertEquals("小事", opened(main, UserInfoActivity.class, "userId", me.userId).getStringExtra("userName"));
    }

    @Test
    public void olderOnesAskedForWhileTheResumeRefreshIsOnItsWayShowEachEventOnce() throws Exception {
        State.User me = user("13600000503", "小忙");
        for (int i = 1; i <= 12; i++) {
            event(me, "忙事" + i, "旅行", 0);
        }
        ActivityController<MainActivity> controller = logInToMain("13600000503");
        ListView list = (ListView) inTab(controller.get(), R.id.listview);
        waitFor(() -> texts(list).contains("忙事3"));
        // While this thread holds the server state's monitor the server cannot answer, so the
        // refresh from onResume and the next-page request are both sent before either reply lands;
        // each event must still appear once.
        synchronized (server.state()) { // the server answers both only once both are asked
            // The pause and resume runs onResume again, which asks for the timeline anew.
            controller.pause().resume();
            list.fling(20000);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // settle, not waitFor, because duplicates would appear only after the replies are handled,
        // and no condition marks that moment.
        settle();
        List<String> shown = texts(list);
        // 忙事12 comes from the refreshed first page and 忙事3 from its last row; each must be counted
        // once.
        assertEquals(1, shown.stream().filter("忙事12"::equals).count());
        assertEquals(1, shown.stream().filter("忙事3"::equals).count());
    }

    @Test
    public void followingShowsPublicEventsOfThoseIFollow() throws Exception {
        State.User me = user("13600000511", "关注者");
        State.User friend = user("13600000512", "朋友");
        State.User stranger = user("13600000513", "路人");
        // The friend's public event is the only one that Following may show; his private event and
        // the stranger's public one must stay out.
        Model.Event open = event(friend, "朋友的公开事记", "聚会", 0);
        event(friend, "朋友的私密事记", "聚会", 1);
        event(stranger, "路人的公开事记", "聚会", 0);
        ActivityController<MainActivity> controller = logInToMain("13600000511");
        MainActivity main = controller.get();
        discovery(main, "关注");
        // Following is the pager's second page, index 1.
        assertEquals(1, ((ViewPager) inTab(main, R.id.vpager)).getCurrentItem());
        inTab(main, R.id.title_right_menu).performClick();
        // The right title button starts the search screen.
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // nobody followed yet: the empty state offers sharing the app
        waitFor(() -> inTab(main, R.id.svInviteFriends).getVisibility() == View.VISIBLE);
        // lastShared is reset first, so the check sees only what the invite button shares.
        UMengUtils.lastShared = null;
        inTab(main, R.id.btnInviteFriend).performClick();
        // The invite shares the app's download page, the same page the web banner ad opens in the
        // Hot test.
        assertEquals("http://app.example/download.html", UMengUtils.lastShared);

        synchronized (server.state()) {
            // Following is a map from the followed user's id to a stamp from the state, written
            // under the monitor.
            server.state().following(me.userId).put(friend.userId, server.state().stamp());
        }
        // Pausing and resuming makes Following load again, now with the friend followed.
        controller.pause().resume();
        View grid = inTab(main, R.id.gridview);
        // The grid must be shown and hold the friend's public event; the invite panel gives way to
        // it.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && texts(grid).contains("朋友的公开事记"));
        List<String> shown = texts(grid);
        assertFalse(shown.contains("朋友的私密事记"));
        assertFalse(shown.contains("路人的公开事记"));
        // The owner's name is shown along with his event.
        assertTrue(shown.contains("朋友"));

        tap(grid, "朋友的公开事记");
        opened(main, EventDetailActivity.class, "eventId", open.eventId);

        // at the end of the grid the next page is empty: the events stay shown
        ((AbsListView) grid).fling(20000);
        // Lets the fling run to the end, so the grid asks for a next page, which comes back empty.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        // An empty next page must keep the grid shown and not fall back to the invite panel.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, inTab(main, R.id.svInviteFriends).getVisibility());
    }

    @Test
    public void hotShowsBannersCategoriesAndExpertsAndBannersOpen() throws Exception {
        // The viewer has no events of his own.
        user("13600000521", "看热门");
        State.User expert = user("13600000522", "达人甲");
        Model.Event hot = event(expert, "最热的美食节", "美食", 0);
        synchronized (server.state()) {
            for (int i = 0; i < 40; i++) {
                // Forty members make this the hottest event; the member ids are made up for the
                // count only.
                hot.members.add("fan-" + i);
            }
        }
        MainActivity main = logInToMain("13600000521").get();
        discovery(main, "热门");
        // Hot is index 0 of the pager.
        assertEquals(0, ((ViewPager) inTab(main, R.id.vpager)).getCurrentItem());
        ListView list = (ListView) inTab(main, R.id.listview);
        // The expert's name showing means the experts part of the list has loaded.
        waitFor(() -> texts(list).contains("达人甲"));
        List<String> shown = texts(list);
        assertTrue(shown.contains("美食"));
        // The 美食 category label comes before the event in the list.
        assertTrue(shown.indexOf("美食") < shown.indexOf("最热的美食节"));
        // The event also shows at or after the expert's name, within the experts part.
        assertTrue(shown.subList(shown.indexOf("达人甲"), shown.size()).contains("最热的美食节"));

        tap(list, "最热的美食节");
        opened(main, EventDetailActivity.class, "eventId", hot.eventId);
        tap(list, "达人甲");
        assertEquals("达人甲", opened(main, UserInfoActivity.class, "userId", expert.userId).getStringExtra("userName"));

        // the banner: the event ad shows the hottest public event, the web ad its page
        ViewPager banner = (ViewPager) main.getFragmentManager().findFragmentById(R.id.frament_banner)
                .getView().findViewById(R.id.viewPager);
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(2 + 2, banner.getAdapter().getCount());
        // Clicking the banner's first child page opens the event ad, which shows the hottest
        // public event.
        banner.getChildAt(0).performClick();
        opened(main, EventDetailActivity.class, "eventId", hot.eventId);
        banner.setCurrentItem(2);
        // After moving to item 2, the first child page is the web ad, whose page address travels
        // as the adUrl extra.
        banner.getChildAt(0).performClick();
        Intent ad = opened(main, AdvertisementActivity.class, "adUrl", "http://app.example/download.html");
        // The ad screen is opened from that Intent to check its title and the page its WebView
        // loaded.
        AdvertisementActivity page = open(ad);
        assertEquals("下载 Yo", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://app.example/download.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // back on the timeline tab and to Discovery again: Hot loads anew
        click(main, R.id.layout_index);
        // Back on the timeline tab, its title bar is shown again, so Discovery can be reached once
        // more.
        waitFor(() -> inTab(main, R.id.title_left_menu) != null);
        discovery(main, "热门");
        // Hot is loaded anew, so the expert shows up again.
        waitFor(() -> texts(inTab(main, R.id.listview)).contains("达人甲"));
    }

    @Test
    public void turningTheScreenKeepsOneTimeline() throws Exception {
        event(user("13600000531", "转屏"), "转屏的事记", "旅行", 0);
        ActivityController<MainActivity> controller = logInToMain("13600000531");
        // recreate() destroys and rebuilds the activity as a rotation would, restoring it from its
        // saved state.
        controller.recreate();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.container);
        waitFor(() -> texts(container).contains("转屏的事记"));
        // One child in the container: the timeline is restored once, not added beside a restored
        // copy.
        assertEquals(1, container.getChildCount());
    }
}
