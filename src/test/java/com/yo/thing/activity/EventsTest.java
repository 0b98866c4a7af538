/*
 * Exercises the event screens under Robolectric, with the server's state checked alongside the
 * views. The flows are: creating an event from MainActivity through CreateActivity and its
 * description and invitee pickers, showing it in EventDetailActivity, editing and deleting it,
 * managing its members, and joining public and private events. Users, follows and events are
 * mostly seeded straight into server state under its lock, and then the app logs in with the
 * shared password. Screens started for a result are opened from the started intent, and their
 * result goes back through giveBack once they have set it. Lists are read by asking their adapters
 * for views.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yo.server.Model;
import com.yo.server.State;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Events: create, see, edit, delete an event, its members, joining it. */
public class EventsTest extends ScreenTestBase {

    /**
     * Calls newUser every time without looking the number up, so each test uses numbers of its
     * own.
     */
    private static State.User user(String tel, String name) {
        State.User u = newUser(tel, "secret1");
        u.name = name;
        return u;
    }

    /** Logs the user in through the app (session, OSS keys). */
    private static void logIn(State.User u) {
        Answer a = new Answer();
        YoApp.getInstance().login(u.tel, MD5.getMD5("secret1"), a);
        YoApp.getInstance().initLogin(GsonUtils.jsonToBean(a.get(), new LoginBean()), u.tel, MD5.getMD5("secret1"));
    }

    private static void follow(State.User a, State.User b) {
        synchronized (server.state()) {
            // Records under the server lock that a follows b, stamped with the server's current
            // stamp. InviteMembersActivity lists the users being followed, so tests follow first
            // and invite after.
            server.state().following(a.userId).put(b.userId, server.state().stamp());
        }
    }

    /**
     * An isPrivate of 1 is shown as 私密 on the detail screen. The tag is always 旅行, which
     * editTitleAndTag expects to find checked.
     */
    private static Model.Event event(State.User owner, String name, int isPrivate) {
        synchronized (server.state()) {
            Model.Event e = server.state().newEvent(owner);
            e.name = name;
            e.tag = "旅行";
            e.isPrivate = isPrivate;
            return e;
        }
    }

    private static EventDetailActivity openDetail(Model.Event e) {
        // Returns only after the header shows the event's name, which marks the detail as loaded.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("eventId", e.eventId);
        EventDetailActivity d = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
        waitFor(() -> e.name.equals(head(d, R.id.tv_event_name)));
        return d;
    }

    /** The list's header (event_detail_head_show). */
    private static View head(EventDetailActivity d) {
        // Position 0 of the adapter is the header; going through the adapter does not depend on
        // the list having laid out its children.
        AbsListView list = (AbsListView) d.findViewById(R.id.event_detail_listview);
        return list.getAdapter().getView(0, null, list);
    }

    private static String head(EventDetailActivity d, int id) {
        return ((TextView) head(d).findViewById(id)).getText().toString();
    }

    /** The data rows of a list, headers and footers left out. */
    private static List<View> rows(AbsListView list) {
        // HeaderViewListAdapter reports header and footer positions with the negative
        // ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so only types of 0 or more are kept. A list with no
        // adapter yet gives an empty list.
        List<View> out = new ArrayList<View>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItemViewType(i) >= 0) {
                out.add(a.getView(i, null, list));
            }
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ticks the row of InviteMembersActivity that shows name. */
    private static void tick(InviteMembersActivity invite, String name) {
        // Passes the index among data rows as both the position and the id of the item click.
        AbsListView list = (AbsListView) invite.findViewById(R.id.listview);
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(text(rows.get(i), R.id.tv_user_name))) {
                list.performItemClick(rows.get(i), i, i);
                return;
            }
        }
        // No row with that name fails the test here.
        throw new AssertionError("no " + name);
    }

    private static void pickTag(Activity create, String name) {
        // ll_tag holds lines of RadioButtons. Every child of a line is cast to RadioButton, and
        // the first one with matching text is clicked.
        ViewGroup tags = (ViewGroup) create.findViewById(R.id.ll_tag);
        for (int i = 0; i < tags.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) tags.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                if (name.equals(((RadioButton) line.getChildAt(j)).getText().toString())) {
                    line.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static String checkedTag(Activity create) {
        // Gives the first checked button's text, or null while none is checked; callers wait on
        // this to know the tags have loaded.
        ViewGroup tags = (ViewGroup) create.findViewById(R.id.ll_tag);
        for (int i = 0; i < tags.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) tags.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                if (((RadioButton) line.getChildAt(j)).isChecked()) {
                    return ((RadioButton) line.getChildAt(j)).getText().toString();
                }
            }
        }
        return null;
    }

    /** Opens the screen that a started-for-result Intent names, and later hands its result back. */
    private static void giveBack(Activity to, Intent asked, Activity from) {
        // Delivers from's result code and result intent to to, as the answer to asked. from must
        // already have set its result, usually by finishing, before this is called.
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** From the owner's EventDetailActivity, its "编辑" opens CreateActivity in edit mode. */
    private static CreateActivity edit(EventDetailActivity d, Intent[] asked) throws Exception {
        // On the owner's detail, title_right_panel must start CreateActivity with flag_edit true.
        // The intent is kept in asked[0] so the caller can later hand the edit screen's result
        // back to the detail.
        click(d, R.id.title_right_panel);
        asked[0] = nextStarted(d);
        assertTrue(asked[0].getBooleanExtra("flag_edit", false));
        CreateActivity edit = open(asked[0]);
        waitFor(() -> checkedTag(edit) != null);
        return edit;
    }

    @Test
    public void createWithCoverTagAndInviteeThenSeeIt() throws Exception {
        State.User me = user("13500000401", "小创");
        State.User friend = user("13500000402", "小友");
        follow(me, friend);
        logIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layout_new);
        // The new screen starts with 聚会 checked, and the test waits for that before acting.
        CreateActivity create = open(nextStarted(main));
        waitFor(() -> "聚会".equals(checkedTag(create)));

        // With no cover, creating is refused with the missing-cover message, checked before the
        // name.
        click(create, R.id.btn_create);
        assertEquals(create.getString(R.string.create_activity_bgImg_null), ShadowToast.getTextOfLatestToast());

        // cover: the gallery picks and crops into the "output" file
        click(create, R.id.tv_edit_pic);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_panel);
        // Item 1 of the cover menu starts an ACTION_PICK intent that names an "output" Uri. The
        // test writes three bytes to that file before returning RESULT_OK.
        menu.getChildAt(1).performClick();
        Intent pick = nextStarted(create);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Files.write(new File(((Uri) pick.getParcelableExtra("output")).getPath()).toPath(), new byte[] {1, 2, 3});
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // create.task, the work started for the cover, must exist and report m_bIsFinish before
        // creating is tried again.
        waitFor(() -> create.task != null && create.task.m_bIsFinish);

        // With a cover in place, the empty name is now what is refused, and the screen stays open.
        click(create, R.id.btn_create);
        assertEquals(create.getString(R.string.create_activity_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        type(create, R.id.et_title, "周末爬山");
        click(create, R.id.etEventDesc);
        Intent asked = nextStarted(create);
        EventDescriptionActivity desc = open(asked);
        // The first round confirms with nothing typed and hands that back; the second types a
        // description, and that later value is the one the event keeps.
        click(desc, R.id.btnConfirm); // no description yet, then one
        giveBack(create, asked, desc);
        click(create, R.id.etEventDesc);
        asked = nextStarted(create);
        desc = open(asked);
        type(desc, R.id.etEventDesc, "带上水");
        click(desc, R.id.btnConfirm);
        giveBack(create, asked, desc);
        pickTag(create, "旅行");
        // Toggling sbIsPrivate makes the event private, which the detail later shows.
        click(create, R.id.sbIsPrivate);

        // the people I follow can't be fetched: confirming keeps the screen
        System.setProperty("yo.server", "http://127.0.0.1:1");
        click(create, R.id.invited_friends_panel);
        InviteMembersActivity offline = open(nextStarted(create));
        click(offline, R.id.title_right_panel);
        assertFalse(offline.isFinishing());
        System.setProperty("yo.server", server.url());

        click(create, R.id.invited_friends_panel);
        asked = nextStarted(create);
        InviteMembersActivity invite = open(asked);
        // Exactly one followed user is listed, and the list must reach that row before it is
        // ticked.
        waitFor(() -> rows((AbsListView) invite.findViewById(R.id.listview)).size() == 1);
        tick(invite, "小友");
        click(invite, R.id.title_right_panel);
        giveBack(create, asked, invite);
        assertEquals("小友", ((TextView) create.findViewById(R.id.invited_name)).getText().toString());

        // Create starts the detail with the new "eventId" and finishes. The server's event then
        // holds the description, a cover URL on the test server and the invitee.
        click(create, R.id.btn_create);
        Intent shown = nextStarted(create);
        assertTrue(create.isFinishing());
        Model.Event e = server.state().event(shown.getStringExtra("eventId"));
        assertEquals("带上水", e.description);
        assertTrue(e.bgUrl.startsWith(server.url()));
        assertTrue(e.invited.containsKey(friend.userId));

        EventDetailActivity d = openDetail(e);
        assertEquals("旅行", head(d, R.id.tag_item));
        assertEquals("私密", head(d, R.id.tv_privacy));
        assertEquals("小创", head(d, R.id.tv_event_user_name));
        assertEquals("带上水", head(d, R.id.mtvEventDesc));
        // Only the creator counts as joined; the invitee sits in invited, not in members.
        assertEquals("1人参与", head(d, R.id.tv_joined_count));
        assertEquals(View.VISIBLE, d.findViewById(R.id.panel_bottom_area).getVisibility());
    }

    @Test
    public void editTitleAndTag() throws Exception {
        State.User me = user("13500000411", "小编");
        Model.Event e = event(me, "旧的名字", 0);
        logIn(me);
        EventDetailActivity d = openDetail(e);
        Intent[] asked = new Intent[1];
        CreateActivity edit = edit(d, asked);
        assertEquals("旅行", checkedTag(edit));
        assertEquals("旧的名字", ((TextView) edit.findViewById(R.id.et_title)).getText().toString());

        type(edit, R.id.et_title, "新的名字");
        pickTag(edit, "美食");
        // title_right_panel saves the edit. After the screen finishes, its result goes back to the
        // detail, which shows the new name and tag; the server event's tag has changed too.
        click(edit, R.id.title_right_panel);
        waitFor(edit::isFinishing);
        giveBack(d, asked[0], edit);
        waitFor(() -> "新的名字".equals(head(d, R.id.tv_event_name)));
        assertEquals("美食", head(d, R.id.tag_item));
        assertEquals("美食", e.tag);
    }

    @Test
    public void deleteBackToMainWithoutIt() throws Exception {
        State.User me = user("13500000421", "小删");
        // Two events are seeded, so the timeline still has one row after the deletion.
        event(me, "留下的活动", 0);
        Model.Event e = event(me, "要删的活动", 0);
        logIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbsListView list = (AbsListView) main.findViewById(R.id.listview);
        waitFor(() -> rows(list).size() == 2);
        EventDetailActivity d = openDetail(e);
        CreateActivity edit = edit(d, new Intent[1]);
        // In edit mode btn_create asks for confirmation; the alert's positive button deletes the
        // event and starts MainActivity.
        click(edit, R.id.btn_create);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(edit);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.state().event(e.eventId));
        waitFor(d::isFinishing);
        // the timeline that was open drops it
        waitFor(() -> rows(list).size() == 1);
        // The remaining row shows the kept event's name in tv_fans.
        assertEquals("留下的活动", text(rows(list).get(0), R.id.tv_fans));
    }

    @Test
    public void removeMemberAndInviteAnother() throws Exception {
        State.User me = user("13500000431", "小主");
        State.User old = user("13500000432", "老成员");
        State.User next = user("13500000433", "新朋友");
        follow(me, old);
        follow(me, next);
        Model.Event e = event(me, "成员管理", 1);
        // The old member is added straight to the event's members, so with the owner the count
        // reads 2.
        e.members.add(old.userId);
        logIn(me);
        EventDetailActivity d = openDetail(e);
        assertEquals("2人参与", head(d, R.id.tv_joined_count));

        head(d).findViewById(R.id.joins_panel_click).performClick();
        Intent membersAsked = nextStarted(d);
        JoinMembersActivity members = open(membersAsked);
        AbsListView list = (AbsListView) members.findViewById(R.id.listview);
        waitFor(() -> rows(list).size() == 2);
        assertEquals("老成员", text(rows(list).get(0), R.id.tv_user_name));

        // From the members screen, title_right_panel opens the invite screen, which lists both
        // followed users. After these two ticks and a confirm, the old member is removed and the
        // other user is invited, as the wait below checks.
        click(members, R.id.title_right_panel);
        Intent asked = nextStarted(members);
        InviteMembersActivity invite = open(asked);
        waitFor(() -> rows((AbsListView) invite.findViewById(R.id.listview)).size() == 2);
        tick(invite, "老成员");
        tick(invite, "新朋友");
        click(invite, R.id.title_right_panel);
        giveBack(members, asked, invite);
        waitFor(() -> !e.members.contains(old.userId) && e.invited.containsKey(next.userId));
        // The invited user's first push has types 0; an application to join gives types 2 in
        // joinPublicAndAskToJoinPrivate.
        assertEquals(0, server.state().pushes(next.userId).get(0).types());
        assertEquals("新朋友", text(rows(list).get(0), R.id.tv_user_name));

        // Backing out of the members screen and handing its result to the detail brings the joined
        // count down to 1.
        members.onBackPressed();
        giveBack(d, membersAsked, members);
        waitFor(() -> "1人参与".equals(head(d, R.id.tv_joined_count)));
    }

    @Test
    public void joinPublicAndAskToJoinPrivate() throws Exception {
        State.User owner = user("13500000441", "小东");
        State.User me = user("13500000442", "小客");
        Model.Event open = event(owner, "公开活动", 0);
        Model.Event closed = event(owner, "私密活动", 1);
        synchronized (server.state()) {
            // A clip is seeded into the public event under the server lock, with a URL on the test
            // server that also serves as its thumbnail.
            Model.Clip c = server.state().newClip(server.state().newId(), open.eventId, owner);
            c.url = server.url() + "/yo/a.jpg";
            c.thumb = c.url;
        }
        logIn(me);
        EventDetailActivity d = openDetail(open);
        TextView join = (TextView) d.findViewById(R.id.panel_bottom_area_applyevent);
        assertEquals("加入活动", join.getText().toString());
        AbsListView clips = (AbsListView) d.findViewById(R.id.event_detail_listview);
        waitFor(() -> rows(clips).size() == 1);
        assertEquals("小东", text(rows(clips).get(0), R.id.tv_clip_user_name));
        // Tapping the clip row starts ClipDetailActivity with that clip's id.
        rows(clips).get(0).performClick();
        Intent clip = nextStarted(d);
        assertEquals(ClipDetailActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(server.state().clipsOf(open).get(0).clipId, clip.getStringExtra("clipId"));

        // Joining a public event takes effect at once: the count rises to 2, the join button is
        // hidden and the bottom panel shows.
        join.performClick();
        waitFor(() -> "2人参与".equals(head(d, R.id.tv_joined_count)));
        assertTrue(open.members.contains(me.userId));
        assertEquals(View.GONE, join.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.panel_bottom_area).getVisibility());

        EventDetailActivity p = openDetail(closed);
        TextView apply = (TextView) p.findViewById(R.id.panel_bottom_area_applyevent);
        assertEquals("申请加入", apply.getText().toString());
        // On a private event the same button sends an application instead. The user lands in
        // applied but not in members, and the owner's first push has types 2.
        apply.performClick();
        waitFor(() -> "已申请，等待同意".equals(apply.getText().toString()));
        assertTrue(closed.applied.contains(me.userId));
        assertFalse(closed.members.contains(me.userId));
        assertEquals(2, server.state().pushes(owner.userId).get(0).types());
    }
}
