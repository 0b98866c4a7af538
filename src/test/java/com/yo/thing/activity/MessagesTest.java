package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yo.server.State;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.bean.clip.AddClipReviewReqBean;
import com.yo.thing.bean.clip.AddClipToEventRequestBean;
import com.yo.thing.bean.event.AgreeInviteReqBean;
import com.yo.thing.bean.event.DelEventUserReqBean;
import com.yo.thing.bean.event.GetEventByIdReqBean;
import com.yo.thing.bean.request.AddEventRequestBean;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.dao.ClipDao;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.fragment.MessageFragment;
import com.yo.thing.jpush.NxJpushMessageManager;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Messages: pushes reach the Messages tab; accept an invite, approve a request to join. */
public class MessagesTest extends ScreenTestBase {

    /**
     * One DAO call that fills an Answer. It may throw, so lambdas can wrap calls that declare
     * exceptions.
     */
    interface Dao {
        void call(Answer a) throws Exception;
    }

    /**
     * Runs the call and parses its answer as a JSON object.
     */
    private static JsonObject ask(Dao dao) throws Exception {
        Answer a = new Answer();
        dao.call(a);
        return JsonParser.parseString(a.get()).getAsJsonObject();
    }

    private static State.User user(String tel, String name) {
        State.User u = newUser(tel, "secret1");
        // The name is set under the state lock because the server thread reads users.
        synchronized (server.state()) {
            u.name = name;
        }
        return u;
    }

    /** Logs the user in through the app: session, and the push alias. */
    private static void logIn(State.User u) {
        // Later DAO calls act as this user. Tests switch users by calling this again.
        Answer a = new Answer();
        YoApp.getInstance().login(u.tel, MD5.getMD5("secret1"), a);
        YoApp.getInstance().initLogin(GsonUtils.jsonToBean(a.get(), new LoginBean()), u.tel, MD5.getMD5("secret1"));
    }

    /** An event of the logged-in user; its id. */
    private static String event(String name, int isPrivate) throws Exception {
        AddEventRequestBean e = new AddEventRequestBean();
        e.name = name;
        e.tag = "聚会";
        e.isPrivate = isPrivate;
        return ask(a -> EventDao.addEvent(e, a)).get("eventId").getAsString();
    }

    /** A photo of the logged-in user in the event; its id. */
    private static String clip(String eventId) throws Exception {
        AddClipToEventRequestBean c = new AddClipToEventRequestBean();
        c.eventId = eventId;
        // The key follows the event id, e.g. clips/<eventId>.jpg.
        c.key = "clips/" + eventId + ".jpg";
        c.types = 1;
        return ask(a -> ClipDao.AddClipToEvent(c, a)).get("clipId").getAsString();
    }

    private static boolean member(String eventId, State.User u) {
        synchronized (server.state()) {
            return server.state().event(eventId).has(u.userId);
        }
    }

    /** The main screen of the logged-in user once the pushes kept for him are delivered. */
    private static MainActivity openMain(int pushes) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Asks for the pushes kept for the user now. The wait needs exactly the given count, so an
        // extra or missing push keeps waitFor polling.
        JPushInterface.fetchNow(main);
        waitFor(() -> new NxJpushMessageManager(main).getAll().size() == pushes);
        return main;
    }

    /** Taps the Messages tab; its pages are built on the next frames. */
    private static MessageFragment openMessages(MainActivity main) {
        click(main, R.id.layout_msg);
        MessageFragment m = (MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> {
            // Each poll advances the main looper 20 ms, letting the pager build its pages on later
            // frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return m.mNoticeFragment.getView() != null && m.mMsgFragment.getView() != null;
        });
        return m;
    }

    /** The rows of a page's list, footer left out. */
    private static List<View> rows(Fragment page) {
        AbsListView list = (AbsListView) page.getView().findViewById(R.id.listview);
        List<View> out = new ArrayList<View>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Header and footer rows report a negative view type and are left out.
            if (a.getItemViewType(i) >= 0) {
                out.add(a.getView(i, null, list));
            }
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The colour of the accept button (icon_receive or icon_receive_finish). */
    private static int button(View row) {
        // Drawables are compared by colour. The cast holds only while the image is a
        // ColorDrawable.
        return ((ColorDrawable) ((ImageView) row.findViewById(R.id.btnRecieve)).getDrawable()).getColor();
    }

    private static int colour(int drawable) {
        return RuntimeEnvironment.getApplication().getResources().getColor(drawable);
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static int clips(EventDetailActivity d) {
        AbsListView list = (AbsListView) d.findViewById(R.id.event_detail_listview);
        // The list's adapter wraps a header. The wrapped adapter's count is the clips alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void invitedUserAcceptsAndSeesTheClips() throws Exception {
        State.User a = user("13900010901", "小A");
        State.User b = user("13900010902", "小B");
        logIn(b);
        // A private event, so A can see it only after accepting the invite.
        String eventId = event("周末聚会", 1);
        clip(eventId);
        AgreeInviteReqBean invite = new AgreeInviteReqBean();
        invite.eventId = eventId;
        invite.users = Arrays.asList(a.userId);
        ask(x -> EventDao.inviteJoinInEvent(invite, x));

        logIn(a);
        // One push: the invite.
        MainActivity main = openMain(1);
        assertEquals(View.VISIBLE, visibility(main.getWindow().getDecorView(), R.id.red_point));
        MessageFragment m = openMessages(main);
        // Opening Messages clears the tab's red point.
        assertEquals(View.GONE, visibility(main.getWindow().getDecorView(), R.id.red_point));
        View row = rows(m.mNoticeFragment).get(0);
        assertEquals("小B", text(row, R.id.tv_user_name));
        assertEquals("邀请你加入活动「周末聚会」", text(row, R.id.tv_event_name));
        assertEquals(colour(R.drawable.icon_receive), button(row));

        row.findViewById(R.id.btnRecieve).performClick();
        // Membership is read from server state, so the wait ends once the server has applied the
        // acceptance.
        waitFor(() -> member(eventId, a));
        assertEquals(colour(R.drawable.icon_receive_finish), button(rows(m.mNoticeFragment).get(0)));
        row.findViewById(R.id.right_user_panel).performClick();
        EventDetailActivity d = open(nextStarted(main));
        assertEquals(eventId, d.getIntent().getStringExtra("eventId"));
        // As a member, A sees the event's single clip.
        waitFor(() -> clips(d) == 1);

        // handled for good: B takes A out and invites him again; a tap on the old row sends nothing
        logIn(b);
        DelEventUserReqBean out = new DelEventUserReqBean();
        out.eventId = eventId;
        out.userId = a.userId;
        ask(x -> EventDao.delUser(out, x));
        ask(x -> EventDao.inviteJoinInEvent(invite, x));
        logIn(a);
        // The row was handled earlier; this tap comes after A was removed and invited again.
        row.findViewById(R.id.btnRecieve).performClick();
        GetEventByIdReqBean see = new GetEventByIdReqBean();
        see.eventId = eventId;
        // joinState stays 2 and A is not added, so the old row sent no acceptance.
        assertEquals(2, ask(x -> EventDao.getEventById(see, x)).getAsJsonObject("event").get("joinState").getAsInt());
        assertFalse(member(eventId, a));
    }

    @Test
    public void ownerApprovesARequestToJoin() throws Exception {
        State.User a = user("13900010911", "小A");
        State.User b = user("13900010912", "小B");
        logIn(b);
        String eventId = event("读书会", 1);

        logIn(a);
        EventDetailActivity d = open(new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("eventId", eventId));
        // The apply label appears once the event is loaded for a non-member.
        waitFor(() -> "申请加入".equals(text(d.getWindow().getDecorView(), R.id.panel_bottom_area_applyevent)));
        click(d, R.id.panel_bottom_area_applyevent);
        waitFor(() -> "已申请，等待同意".equals(text(d.getWindow().getDecorView(), R.id.panel_bottom_area_applyevent)));

        logIn(b);
        // One push: A's request.
        MainActivity main = openMain(1);
        MessageFragment m = openMessages(main);
        View row = rows(m.mNoticeFragment).get(0);
        assertEquals("小A", text(row, R.id.tv_user_name));
        assertEquals("申请加入活动「读书会」", text(row, R.id.tv_event_name));
        row.findViewById(R.id.btnRecieve).performClick();
        waitFor(() -> member(eventId, a));
        // The owner's row turns to the finished state once A is a member.
        assertEquals(colour(R.drawable.icon_receive_finish), button(rows(m.mNoticeFragment).get(0)));

        row.findViewById(R.id.iv_avatar).performClick();
        Intent user = nextStarted(main);
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(a.userId, user.getStringExtra("userId"));
    }

    @Test
    public void followAndCommentShowTheRedDotTillSeen() throws Exception {
        State.User a = user("13900010921", "小A");
        State.User b = user("13900010922", "小B");
        logIn(a);
        String clipId = clip(event("海边", 0));

        logIn(b);
        AddFocusUserRequestBean follow = new AddFocusUserRequestBean();
        follow.focusId = a.userId;
        ask(x -> UserDao.AddFocus(follow, x));
        AddClipReviewReqBean review = new AddClipReviewReqBean();
        review.clipId = clipId;
        review.content = "真好看";
        ask(x -> ClipDao.addClipReview(review, x));
        AddClipReviewReqBean reply = new AddClipReviewReqBean();
        reply.clipId = clipId;
        reply.content = "再来";
        reply.toUId = a.userId;
        ask(x -> ClipDao.addClipReview(reply, x));

        logIn(a);
        // Three pushes: the follow, the comment and the reply.
        MainActivity main = openMain(3);
        View screen = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, visibility(screen, R.id.red_point));
        MessageFragment m = openMessages(main);
        // Comment and reply go to 通知. The follow goes to 消息.
        assertEquals(2, rows(m.mNoticeFragment).size());
        // Newest first: the reply is row 0, the comment row 1.
        View comment = rows(m.mNoticeFragment).get(1);
        assertEquals("小B", text(comment, R.id.tv_user_name));
        assertEquals("评论了你的片段：真好看", text(comment, R.id.tv_event_name));
        assertEquals("回复了你：再来", text(rows(m.mNoticeFragment).get(0), R.id.tv_event_name));
        assertEquals("海边", text(comment, R.id.tv_title));
        // Comments carry no accept button.
        assertEquals(View.GONE, visibility(comment, R.id.btnRecieve));
        // the notices are seen; the new follower is not yet
        assertEquals(View.VISIBLE, visibility(screen, R.id.red_point));
        assertEquals(View.VISIBLE, visibility(screen, R.id.iv_reddot_msg));

        // Page 1 is 消息. Seeing it clears both its dot and the tab's red point.
        m.setViewPager(1);
        assertEquals(View.GONE, visibility(screen, R.id.red_point));
        assertEquals(View.GONE, visibility(screen, R.id.iv_reddot_msg));
        View follower = rows(m.mMsgFragment).get(0);
        assertEquals(1, rows(m.mMsgFragment).size());
        assertEquals("小B", text(follower, R.id.tv_user_name));
        assertEquals("关注了你", text(follower, R.id.tv_event_name));

        follower.findViewById(R.id.right_user_panel).performClick();
        Intent user = nextStarted(main);
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(b.userId, user.getStringExtra("userId"));
        // A comment row opens the clip, not the commenter.
        comment.findViewById(R.id.right_user_panel).performClick();
        Intent clip = nextStarted(main);
        assertEquals(ClipDetailActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(clipId, clip.getStringExtra("clipId"));

        // back from the timeline, still on 消息: a new follower shows there with no dot; a comment lights 通知's
        click(main, R.id.layout_index);
        click(main, R.id.layout_msg);
        // C reuses the same beans: a follow of A and a comment on A's clip.
        logIn(user("13900010923", "小C"));
        ask(x -> UserDao.AddFocus(follow, x));
        ask(x -> ClipDao.addClipReview(review, x));
        logIn(a);
        JPushInterface.fetchNow(main);
        // Two followers and three notices in all, from pushes fetched while the Messages tab stays
        // open.
        waitFor(() -> rows(m.mMsgFragment).size() == 2 && rows(m.mNoticeFragment).size() == 3);
        assertEquals(View.GONE, visibility(screen, R.id.iv_reddot_msg));
        assertEquals(View.VISIBLE, visibility(screen, R.id.iv_reddot_notice));
        assertEquals(View.VISIBLE, visibility(screen, R.id.red_point));
        // Page 0 is 通知. Showing it clears its dot and the red point.
        m.setViewPager(0);
        assertEquals(View.GONE, visibility(screen, R.id.iv_reddot_notice));
        assertEquals(View.GONE, visibility(screen, R.id.red_point));
    }
}
