/*
 * Drives ClipDetailActivity under Robolectric against the test server. Each test logs a user in
 * through the app and creates an event holding one clip through the DAO layer. It then opens the
 * clip's screen, waits until the event name shows, and acts through views, popup menus, dialogs
 * and toasts, checking both the screen and the server's state. Server state is read inside a block
 * synchronized on the state object. Tests that switch users call logIn again before opening the
 * screen as the other user. The video tests register media info for the clip's URL with
 * ShadowMediaPlayer before the screen opens, so its player can prepare.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yo.server.Model;
import com.yo.server.State;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.bean.clip.AddClipToEventRequestBean;
import com.yo.thing.bean.clip.GetMyFavorReqBean;
import com.yo.thing.bean.clip.GetMyFavorRespBean;
import com.yo.thing.bean.request.AddEventRequestBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.dao.ClipDao;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.emo.EmotionGridView;
import com.yo.thing.lib.emo.SmileyParser;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.UMengUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** One clip's screen: praise, comments with emoji, the "more" menu, full-screen video. */
public class ClipDetailTest extends ScreenTestBase {

    /** An account named name that exists on the server, logged in through the app. */
    private static void logIn(String tel, String name) {
        // Looks the number up first, so logging back in as a user a test already made keeps that
        // user's userId and name; only an unknown number gets a new account, with the same
        // password that the login call below hashes.
        State.User u = server.state().userByTel(tel);
        if (u == null) {
            u = newUser(tel, "secret1");
            u.name = name;
        }
        // The login answer is read with get() and parsed into a LoginBean, which initLogin
        // receives together with the same number and MD5 hash.
        Answer a = new Answer();
        YoApp.getInstance().login(tel, MD5.getMD5("secret1"), a);
        YoApp.getInstance().initLogin(GsonUtils.jsonToBean(a.get(), new LoginBean()), tel, MD5.getMD5("secret1"));
    }

    /** A public event of the logged-in user with one clip in it (types 0 video, 1 photo); the clip's id. */
    private static String newClip(String eventName, int types) throws Exception {
        // The tag is fixed; only the name varies, and openClip later waits for that name to tell
        // that the screen has loaded.
        AddEventRequestBean event = new AddEventRequestBean();
        event.name = eventName;
        event.tag = "旅行";
        Answer e = new Answer();
        EventDao.addEvent(event, e);
        AddClipToEventRequestBean clip = new AddClipToEventRequestBean();
        // The event id comes from the addEvent answer, read through Ids, whose fields only need to
        // match the JSON keys.
        clip.eventId = GsonUtils.jsonToBean(e.get(), new Ids()).eventId;
        // The extension follows types: newClip("video", 0) stores the key clips/video.mp4, and any
        // other types value gives .jpg.
        clip.key = "clips/" + eventName + (types == 0 ? ".mp4" : ".jpg");
        clip.types = types;
        // favouriteThenFindItUnderFavourites checks that this dpi comes back in the favourites
        // answer.
        clip.dpi = "640*480";
        Answer c = new Answer();
        ClipDao.AddClipToEvent(clip, c);
        return GsonUtils.jsonToBean(c.get(), new Ids()).clipId;
    }

    /**
     * Gson target for newClip: each answer fills only the field it carries, eventId from the event
     * answer and clipId from the clip answer.
     */
    public static class Ids {
        public String eventId;
        public String clipId;
    }

    /**
     * Passes the id as the "clipId" extra and runs setup, which takes the activity through create,
     * start and resume. It returns only once tv_clip_event shows eventName, meaning the clip's
     * details have arrived. Callers keep the controller to pause the screen later.
     */
    private static ActivityController<ClipDetailActivity> openClip(String clipId, String eventName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipDetailActivity.class).putExtra("clipId", clipId);
        ActivityController<ClipDetailActivity> c = Robolectric.buildActivity(ClipDetailActivity.class, intent).setup();
        waitFor(() -> eventName.equals(text(c.get(), R.id.tv_clip_event)));
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null once the clip is gone from the server, which deleteOwnClip relies on. It takes
     * the same lock on the state that the other server reads use.
     */
    private static Model.Clip clip(String clipId) {
        synchronized (server.state()) {
            return server.state().clip(clipId);
        }
    }

    /** Taps the item of the "more" menu (a PopupAlert) named name. */
    private static void more(Activity a, String name) {
        // Every call opens the menu again and takes the application's latest popup window. Items
        // are matched by text among the direct TextView children of popup_panel, and the first
        // match is clicked.
        click(a, R.id.btn_more);
        ViewGroup panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            View item = panel.getChildAt(i);
            if (item instanceof TextView && name.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // An absent label fails the test here instead of leaving the click undone.
        throw new AssertionError("no menu item " + name);
    }

    /**
     * Reads the toast_title view of the latest toast, for toasts built on their own layout; plain
     * toasts are read with getTextOfLatestToast instead.
     */
    private static String customToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title)).getText().toString();
    }

    @Test
    public void praiseThenTakeItBack() throws Exception {
        logIn("13800010001", "阿花");
        String clipId = newClip("praise", 1);
        ClipDetailActivity a = openClip(clipId, "praise").get();
        assertEquals("赞", text(a, R.id.clip_detail_btn_like));

        // The label changes only after the server answers, so the test waits for it before
        // checking the count, the praise row and the server's praise list.
        click(a, R.id.clip_detail_btn_like);
        waitFor(() -> "已赞".equals(text(a, R.id.clip_detail_btn_like)));
        assertEquals("1", text(a, R.id.tv_praise_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_praise_panel_parent).getVisibility());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.event_detail_clip_user_praise_panel)).getChildCount());
        assertEquals(1, clip(clipId).praises.size());

        // A second tap on the same button takes the praise back; with no praise left, the whole
        // praise panel parent is hidden rather than shown empty.
        click(a, R.id.clip_detail_btn_like);
        waitFor(() -> "赞".equals(text(a, R.id.clip_detail_btn_like)));
        assertEquals(View.GONE, a.findViewById(R.id.user_praise_panel_parent).getVisibility());
        assertEquals(0, clip(clipId).praises.size());
    }

    @Test
    public void commentWithEmojiThenReplyToIt() throws Exception {
        logIn("13800010011", "阿明");
        String clipId = newClip("comment", 1);

        // The first user owns the clip and the second comments on it, so later the owner replies
        // to someone else.
        logIn("13800010012", "小红");
        ActivityController<ClipDetailActivity> c = openClip(clipId, "comment");
        ClipDetailActivity a = c.get();
        click(a, R.id.post_comment);
        // Opening the emoji panel puts its grid into fragment_container; idling the main looper
        // lets that run before the grid is searched.
        click(a, R.id.iv_emotion);
        shadowOf(Looper.getMainLooper()).idle();
        EmotionGridView grid = find(a.findViewById(R.id.fragment_container), EmotionGridView.class);
        View first = grid.getChildAt(0);
        // The tap aims at the centre of the first cell: for a cell at left 0 with width 60, x is 0
        // + 60 / 2 = 30, and y is worked out the same way.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A tap is sent as a down event and then an up event 50 ms later at the same point,
        // through the grid's own touch dispatch.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The expected text is read from the cell's SmileyInfo tag, so the test does not depend on
        // which emoji comes first.
        String emoji = ((SmileyParser.SmileyInfo) first.getTag()).smileyText;
        assertEquals(emoji, text(a, R.id.comment_input));
        ((TextView) a.findViewById(R.id.comment_input)).append("好看");
        click(a, R.id.post_comment);
        // An emptied input marks the post as done; the server must then hold exactly one review,
        // whose content is the emoji text followed by the appended text.
        waitFor(() -> text(a, R.id.comment_input).isEmpty());
        assertEquals(1, clip(clipId).reviews.size());
        assertEquals(emoji + "好看", clip(clipId).reviews.get(0).content());
        c.pause();

        logIn("13800010011", "阿明");
        ClipDetailActivity owner = openClip(clipId, "comment").get();
        ViewGroup list = owner.findViewById(R.id.clip_detail_listview);
        waitFor(() -> find(list, TextView.class, emoji + "好看") != null);
        // Tapping the comments panel of the list's child 1 turns the input into a reply, and its
        // hint names the commenter with an ASCII colon.
        list.getChildAt(1).findViewById(R.id.iv_clip_comments_panel).performClick();
        assertEquals("@小红:", ((TextView) owner.findViewById(R.id.comment_input)).getHint().toString());
        type(owner, R.id.comment_input, "谢谢");
        click(owner, R.id.post_comment);
        // The reply shows in the list with a full-width colon; on the server its content is only
        // the typed text, and toUserId is the commenter's userId.
        waitFor(() -> find(list, TextView.class, "@小红：谢谢") != null);
        Model.Review reply = clip(clipId).reviews.get(1);
        assertEquals("谢谢", reply.content());
        assertEquals(server.state().userByTel("13800010012").userId, reply.toUserId());
    }

    @Test
    public void favouriteThenFindItUnderFavourites() throws Exception {
        logIn("13800010021", "阿强");
        String clipId = newClip("favourite", 1);
        logIn("13800010022", "阿美");
        ClipDetailActivity a = openClip(clipId, "favourite").get();
        // The confirmation toast is checked at once, but the server's write of the favourite is
        // awaited separately.
        more(a, "收藏");
        assertEquals("已收藏", customToast());
        waitFor(() -> server.state().favorites(server.state().userByTel("13800010022").userId).containsKey(clipId));

        // Reads the favourites back through the DAO as this user, with these paging values. The
        // single favourite must come back with the clip's id and the dpi that newClip stored.
        GetMyFavorReqBean req = new GetMyFavorReqBean();
        req.userId = UserDao.UserId;
        req.fromTime = -1;
        req.needNew = 1;
        req.needCount = 10;
        Answer favs = new Answer();
        ClipDao.getMyFavor(req, favs);
        GetMyFavorRespBean mine = GsonUtils.jsonToBean(favs.get(), new GetMyFavorRespBean());
        assertEquals(1, mine.clips.size());
        assertEquals(clipId, mine.clips.get(0).clipId);
        assertEquals("640*480", mine.clips.get(0).dpi);
    }

    @Test
    public void reportAClip() throws Exception {
        logIn("13800010031", "阿亮");
        String clipId = newClip("report", 1);
        logIn("13800010032", "阿静");
        ClipDetailActivity a = openClip(clipId, "report").get();
        more(a, "举报");
        // Going from the dialog's input field to its root view gives the dialog's whole view tree,
        // where the OK button is found.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_et).getRootView();
        ((TextView) dialog.findViewById(R.id.dialog_input_et)).setText("广告");
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // One stored report must match all three: this clip, the reporting user's id and the typed
        // message.
        assertTrue(server.state().reports().stream().anyMatch(r -> r.clipId().equals(clipId)
                && r.userId().equals(server.state().userByTel("13800010032").userId) && r.message().equals("广告")));
    }

    @Test
    public void deleteOwnClip() throws Exception {
        logIn("13800010041", "阿伟");
        String clipId = newClip("delete", 1);
        ClipDetailActivity a = openClip(clipId, "delete").get();
        // Deleting one's own clip finishes the screen. Its result is RESULT_OK with the clip id as
        // "clipId", and the clip is gone from server state.
        more(a, "删除");
        waitFor(a::isFinishing);
        assertEquals("删除成功!", customToast());
        assertNull(clip(clipId));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(clipId, shadowOf(a).getResultIntent().getStringExtra("clipId"));
    }

    @Test
    public void playVideoFullScreenAndComeBackAtItsPosition() throws Exception {
        logIn("13800010051", "阿杰");
        String clipId = newClip("video", 0);
        // The URL is taken from server state, since that is what the screen plays.
        // MediaInfo(10000, 0) gives it a 10 s duration and no preparation delay, so the shadow
        // player can play it.
        String url = clip(clipId).url;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<ClipDetailActivity> c = openClip(clipId, "video");
        ClipDetailActivity a = c.get();
        // The share button hands UMengUtils a share link that carries this clip's id; lastShared
        // keeps the last link shared.
        click(a, R.id.title_right_panel);
        assertEquals("http://clips.example/clip_share.html?clipId=" + clipId, UMengUtils.lastShared);
        // Advancing the main looper 3 s moves the shadow player on, so the time label reaches
        // 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> text(a, R.id.tv_video_time).startsWith("00:03"));

        click(a, R.id.btn_template_fullscreen);
        // The full-screen intent carries the URL and the position in ms; after 3 s of play the
        // position must fall in [3000, 4000).
        Intent full = nextStarted(a);
        assertEquals(FullScreenVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(url, full.getStringExtra("url"));
        int pos = full.getIntExtra("pos", 0);
        assertTrue(pos >= 3000 && pos < 4000);

        ActivityController<FullScreenVideoActivity> f = Robolectric.buildActivity(FullScreenVideoActivity.class, full).setup();
        SurfaceView surface = f.get().findViewById(R.id.surfaceView1);
        SurfaceHolder holder = surface.getHolder();
        // the device calls them in the order they were added: PlayerActivity's, then FullScreenVideoActivity's
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks());
        // Sorting on a boolean puts false before true. Callbacks whose class name starts with
        // FullScreenVideoActivity's name, including its inner and anonymous classes, therefore
        // come last.
        callbacks.sort(Comparator.comparing(cb -> cb.getClass().getName().startsWith(FullScreenVideoActivity.class.getName())));
        for (SurfaceHolder.Callback cb : callbacks) {
            cb.surfaceCreated(holder);
        }
        // Two more seconds of full-screen play. Back then finishes the activity with RESULT_OK,
        // and its "pos" must be within 100 ms of the handed position plus 2000; for example, 3200
        // must come back between 5100 and 5300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        f.get().onBackPressed();
        assertTrue(f.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f.get()).getResultCode());
        // it played on for the 2 s from where the clip's screen was
        assertEquals(pos + 2000, shadowOf(f.get()).getResultIntent().getIntExtra("pos", 0), 100);
        f.destroy();
        c.pause();
    }

    @Test
    public void videoPlaysOnAfterLeavingTheScreenAndComingBack() throws Exception {
        logIn("13800010061", "阿森");
        String clipId = newClip("again", 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip(clipId).url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // as a device's player: a call in the wrong state is an error, not played
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        ActivityController<ClipDetailActivity> c = openClip(clipId, "again");
        ClipDetailActivity a = c.get();
        // After 2 s of play the screen is paused and resumed, as when leaving it and coming back.
        // Tapping play must then carry on from 2 s, so two seconds later the label reads 00:04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> text(a, R.id.tv_video_time).startsWith("00:02"));
        c.pause().resume();
        click(a, R.id.btn_video_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> text(a, R.id.tv_video_time).startsWith("00:04"));
        c.pause();
    }

    @Test
    public void saveToAlbumSaysWhetherItSaved() throws Exception {
        logIn("13800010071", "阿雅");
        String clipId = newClip("album", 1);
        ClipDetailActivity a = openClip(clipId, "album").get();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // With no DCIM folder, the first save shows the failure toast. Once mkdirs creates the
        // folder, the same menu item succeeds and leaves exactly one file there.
        assertFalse(dcim.exists()); // this device has no album folder yet
        more(a, "保存到相册");
        assertEquals("保存到系统相册失败！", customToast());
        assertTrue(dcim.mkdirs());
        more(a, "保存到相册");
        assertEquals("保存到系统相册", customToast());
        assertEquals(1, dcim.list().length);
    }

    /**
     * The same depth-first search with no text filter.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /** The first view of that type under root (with that text, for a TextView). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, type must be a TextView or a subclass of it, because root is cast
        // before comparing. The root itself is returned when it matches; otherwise children are
        // searched in order.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match, and the waitFor conditions above test for it.
        return null;
    }
}
