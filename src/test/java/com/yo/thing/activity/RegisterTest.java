/*
 * Drives a new account from the start screen through registration and profile setup into Main,
 * then checks that the session behaves like one left by a login. Each step taps views, follows the
 * Intent the app fires with nextStarted and open, and uses waitFor to let background answers land.
 * The test server's state is read to check what the app saved, and written to seed a host user, an
 * event and a clip. The session field on UserDao is briefly swapped so that one request is sent as
 * that host.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yo.server.Model;
import com.yo.server.State;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.bean.event.AgreeInviteReqBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.jpush.NxJpushMessageManager;
import com.yo.thing.widget.CustomProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

public class RegisterTest extends ScreenTestBase {

    @Test
    public void registerThenSetUpProfileThenMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btnReg);
        RegisterActivity reg = open(nextStarted(start));
        click(reg, R.id.ll_xieyi);
        assertEquals("协议", nextStarted(reg).getStringExtra("str"));

        click(reg, R.id.btnRegister);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etPhoneNum, "13900000101");
        click(reg, R.id.btnVerCode);
        TextView code = reg.findViewById(R.id.etVerCode);
        // The app fills the six-character code field by itself after the code request, so the test
        // waits for that instead of typing a code.
        waitFor(() -> code.length() == 6);
        type(reg, R.id.etCode, "secret1");
        click(reg, R.id.btnRegister);
        PersonalInfoActivity info = open(nextStarted(reg));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // avatar: a photo from the gallery, then cropped
        click(info, R.id.imgViewUserPortrait);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = new File(info.getCacheDir(), "photo.jpg");
        // Writes a real 640x480 JPEG into the cache so that the file Uri handed back as the
        // gallery result points at an existing image.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the gallery result makes the app start a crop request, which must carry the
        // same Uri.
        Intent crop = nextStarted(info);
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop result carries a 320x320 bitmap in the data extra, and that bitmap becomes the
        // avatar whose URL is checked on the server below.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        // Before going on, the avatar task must exist and report finished, and the progress dialog
        // must be gone.
        waitFor(() -> info.task != null && info.task.m_bIsFinish && CustomProgress.dialog == null);

        type(info, R.id.etPersonalName, "小明");
        RadioButton man = info.findViewById(R.id.radioBtnMan);
        RadioButton woman = info.findViewById(R.id.radioBtnWoman);
        // Man is checked by default, and tapping woman must flip both buttons; the server then
        // stores sex 0 for this choice.
        assertTrue(man.isChecked());
        woman.performClick();
        assertTrue(woman.isChecked());
        assertFalse(man.isChecked());
        click(info, R.id.btnExperience);
        MainActivity main = open(nextStarted(info));
        assertTrue(main.findViewById(R.id.main_radiogroup).isShown());
        State.User user = server.state().userByTel("13900000101");
        assertEquals("小明", user.name);
        assertEquals(0, user.sex); // 女
        // The avatar URL sits in a per-user folder under the server's bucket, so user 42 gives
        // server/BUCKET/u42/...; the message argument shows the actual URL if the check fails.
        assertTrue(user.head, user.head.startsWith(server.url() + "/" + State.BUCKET + "/u" + user.userId + "/"));

        // the session is logged in as a login leaves it: an invite reaches Messages (push alias), a comment shows my name
        State.User host = newUser("13900000102", "secret1");
        Model.Event e;
        Model.Clip picture;
        // Seeds the host's event and a picture clip while holding the state's lock, as newUser
        // does.
        synchronized (server.state()) {
            e = server.state().newEvent(host);
            e.name = "周末聚会";
            picture = server.state().newClip(server.state().newId(), e.eventId, host);
            picture.url = server.url() + "/oss/yo/p" + picture.clipId + ".jpg";
            picture.thumb = picture.url;
            picture.types = 1;
        }
        // Keeps the registered user's session and sends the invite as the host under a fresh host
        // session, then restores the user's session so the rest of the test runs as that user.
        String mine = UserDao.UserSession;
        UserDao.UserSession = server.state().openSession(host).seId;
        AgreeInviteReqBean invite = new AgreeInviteReqBean();
        invite.eventId = e.eventId;
        invite.users = Arrays.asList(user.userId);
        Answer invited = new Answer();
        EventDao.inviteJoinInEvent(invite, invited);
        // get waits for the invite's answer before the session is swapped back.
        invited.get();
        UserDao.UserSession = mine;
        // Pulls pending pushes now; the invite must end up as exactly one stored message and light
        // Main's red point.
        JPushInterface.fetchNow(main);
        waitFor(() -> new NxJpushMessageManager(main).getAll().size() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_point).getVisibility());

        // The clip screen is opened directly, and its event name appears once the clip details
        // have loaded.
        ClipDetailActivity clip = open(new Intent(main, ClipDetailActivity.class).putExtra("clipId", picture.clipId));
        waitFor(() -> "周末聚会".equals(((TextView) clip.findViewById(R.id.tv_clip_event)).getText().toString()));
        click(clip, R.id.post_comment);
        type(clip, R.id.comment_input, "真好");
        click(clip, R.id.post_comment);
        ViewGroup list = clip.findViewById(R.id.clip_detail_listview);
        // Waits until the list has a second child with a user-name view; that row must show the
        // name set on the profile, so the comment went out under this user's session.
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.tv_user_name) != null);
        assertEquals("小明", ((TextView) list.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());
    }
}
