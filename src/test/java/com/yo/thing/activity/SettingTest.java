/*
 * Tests the settings screen and what it changes, reaching it each time through login, the me tab
 * and the profile's settings button. openSettings creates the account and follows that path,
 * keeping Main and the for-result request in fields so that a test can later hand the settings
 * result back to Main. Child screens are opened from the Intents that settings fires, and their
 * results are passed back by hand with receiveResult. Server-side effects are checked through
 * UserDao and YoApp calls whose JSON answers are parsed into beans, or through the test server's
 * state.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.bean.user.GetRegCodeRepsBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.bean.user.GetUserInfoRequestBean;
import com.yo.thing.bean.user.GetUserInfoResponseBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.UMengUtils;
import com.yo.thing.utils.http.MyHttpUtils;
import com.yo.thing.utils.store.StoreUtils;
import com.yo.thing.widget.ArrowItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened as a user does: log in, the "me" tab, the profile's settings button. */
public class SettingTest extends ScreenTestBase {

    /**
     * Main after login; set by openSettings and used to deliver the settings result back to the
     * profile.
     */
    private MainActivity main;
    /**
     * The for-result start that opened settings, kept so that its Intent can be reused with
     * receiveResult.
     */
    private IntentForResult asked;

    /**
     * Logs in outside the UI with the MD5 of the password and returns the parsed answer; in these
     * tests errorCode is 0 on success and negative on failure.
     */
    private static LoginBean login(String tel, String pwd) {
        Answer a = new Answer();
        YoApp.getInstance().login(tel, MD5.getMD5(pwd), a);
        return GsonUtils.jsonToBean(a.get(), new LoginBean());
    }

    /** Makes tel's account (password secret1), logs in, opens my profile and taps its settings button. */
    private SettingActivity openSettings(String tel) throws Exception {
        String userId = newUser(tel, "secret1").userId;
        main = logIn(tel);
        View profile = openMe(main).getView();
        // Waits for the fans label to be filled in, a sign that the profile data has arrived.
        waitFor(() -> text(profile, R.id.tv_fans).startsWith("粉丝"));
        profile.findViewById(R.id.title_right_menu).performClick();
        asked = shadowOf(main).getNextStartedActivityForResult();
        // Without clearing, a later nextStarted on main would return this settings Intent first.
        shadowOf(main).clearNextStartedActivities(); // the same start, as a plain one
        assertEquals(userId, asked.intent.getStringExtra("userId"));
        // For example, a raw code of 0x10001 masks to 1, and those low 16 bits are the request
        // code the fragment asked with.
        assertEquals(1, asked.requestCode & 0xffff); // FragmentActivity keeps the fragment's index above
        SettingActivity s = open(asked.intent);
        // Settings is ready once its bound-mobile row shows the phone number.
        waitFor(() -> tel.equals(content(s, R.id.v_bind_mobile)));
        return s;
    }

    /** Runs the main looper for ms, for answers that show nothing. */
    private static void idleFor(long ms) throws InterruptedException {
        // Keeps processing rather than waiting for a condition; with ms at 1000 it runs about 100
        // rounds of idle plus a 10 ms sleep, so answers posted to the main looper get handled.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String content(Activity a, int row) {
        // Reads the right-hand content text of an arrow row.
        return ((ArrowItemView) a.findViewById(row)).getContent().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row, types into ContentInputActivity and confirms; its result goes back to the settings. */
    private static ContentInputActivity edit(SettingActivity s, int row, String text) throws Exception {
        click(s, row);
        Intent asked = nextStarted(s);
        ContentInputActivity input = open(asked);
        type(input, R.id.inputEt, text);
        click(input, R.id.title_right_panel);
        // Only a confirmed input finishes, and Robolectric does not deliver results by itself; a
        // refused input, such as a blank name, stays open and passes nothing back.
        if (input.isFinishing()) {
            shadowOf(s).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        }
        return input;
    }

    @Test
    public void editProfileFieldsBlankNameRefused() throws Exception {
        SettingActivity s = openSettings("13900000801");
        // A name made only of spaces is refused: the editor stays open and shows a toast.
        assertFalse(edit(s, R.id.v_user_name, "   ").isFinishing());
        assertEquals("不能全为空格", ShadowToast.getTextOfLatestToast());

        edit(s, R.id.v_user_name, "小明");
        waitFor(() -> "小明".equals(content(s, R.id.v_user_name)));
        edit(s, R.id.v_user_motto, "今天也要开心");
        waitFor(() -> "今天也要开心".equals(content(s, R.id.v_user_motto)));
        click(s, R.id.v_user_gender);
        // Item 1 of the gender dialog is the choice that the server stores as sex 0, as the last
        // assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "女".equals(content(s, R.id.v_user_gender)));
        click(s, R.id.v_user_age);
        // Confirms the date popup without changing it, so the row then shows the picker's starting
        // date.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "1993-01-01".equals(content(s, R.id.v_user_age)));
        // Settings has set RESULT_OK by now; finishing it and passing that result to Main makes
        // the profile show the new name and motto.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        s.finish();
        shadowOf(main).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        View profile = shown(main).getView();
        waitFor(() -> "小明".equals(text(profile, R.id.tv_title)));
        assertEquals("今天也要开心", text(profile, R.id.tv_motto));

        GetUserInfoRequestBean req = new GetUserInfoRequestBean();
        Answer a = new Answer();
        UserDao.getUserInfo(req, a);
        // Reads the profile back from the server to show the edits were saved there and not only
        // displayed.
        GetUserInfoResponseBean.User me = GsonUtils.jsonToBean(a.get(), new GetUserInfoResponseBean()).user;
        assertEquals("小明", me.detail.often.name);
        assertEquals("今天也要开心", me.detail.often.signature);
        assertEquals(0, me.detail.sex);
    }

    @Test
    public void nameEditorOpensWithTheCountThatTypingShows() throws Exception {
        SettingActivity s = openSettings("13900000807");
        edit(s, R.id.v_user_name, "Anna");
        waitFor(() -> "Anna".equals(content(s, R.id.v_user_name)));
        click(s, R.id.v_user_name);
        ContentInputActivity input = open(nextStarted(s));
        TextView count = input.findViewById(R.id.NumberTip);
        // The count shown when the editor opens must match the count shown after typing the same
        // saved text again.
        assertEquals("11字", count.getText().toString());
        type(input, R.id.inputEt, "Anna");
        assertEquals("11字", count.getText().toString());
    }

    @Test
    public void changeAvatarThroughOss() throws Exception {
        SettingActivity s = openSettings("13900000806");
        click(s, R.id.v_edit_avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = nextStarted(s);
        // Any content Uri works as the gallery pick; the app's next step is a crop request for it.
        shadowOf(s).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = nextStarted(s);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // UserHead is set once the upload's answer arrives, and it must point at the test server.
        waitFor(() -> UserDao.UserHead != null);
        assertTrue(UserDao.UserHead.startsWith(server.url()));
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        SettingActivity s = openSettings("13900000802");
        click(s, R.id.v_change_password);
        ResetPwdActivity reset = open(nextStarted(s));
        type(reset, R.id.et_code, "wrong12");
        type(reset, R.id.et_newCode, "secret2");
        type(reset, R.id.et_new_code, "secret2");
        click(reset, R.id.btnReset);
        // A wrong old password is refused, and the reset screen stays open for another try.
        waitFor(() -> "原始密码不正确，请重新修改".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_code, "secret1");
        click(reset, R.id.btnReset);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.isFinishing());
        // After the change the old password fails and the new one logs in.
        assertTrue(login("13900000802", "secret1").errorCode < 0);
        assertEquals(0, login("13900000802", "secret2").errorCode);
    }

    @Test
    public void bindNewPhoneThenLogInWithIt() throws Exception {
        SettingActivity s = openSettings("13900000803");
        click(s, R.id.v_bind_mobile);
        Intent asked = nextStarted(s);
        BindingTelActivity bind = open(asked);
        type(bind, R.id.etPhoneNum, "13900000813");
        click(bind, R.id.btnVerCode);
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        click(bind, R.id.btnRegister); // no code typed: nothing is bound
        // A refused bind shows nothing to wait for, so the looper runs for a second before the
        // checks that the screen is still open and no user has the new number.
        idleFor(1000);
        assertFalse(bind.isFinishing());
        assertNull(server.state().userByTel("13900000813"));
        // the SMS: the server answers the code as testVer
        GetRegCodeRqBean ask = new GetRegCodeRqBean();
        ask.tel = "13900000813";
        Answer sms = new Answer();
        UserDao.getRegCode(ask, sms);
        // The testVer from this request is typed into the code field.
        type(bind, R.id.etVerCode, GsonUtils.jsonToBean(sms.get(), new GetRegCodeRepsBean()).testVer);
        click(bind, R.id.btnRegister);
        waitFor(bind::isFinishing);
        // Hands the bind screen's result back, from which settings updates its row and the stored
        // user info.
        shadowOf(s).receiveResult(asked, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13900000813", content(s, R.id.v_bind_mobile));
        assertEquals("13900000813", new StoreUtils<UserInfoBean>("UserInfoMessage", s).get("userInfo").tel);
        // Logging in with the new number and the old password reaches the same user id, so the
        // same account now answers to the new number.
        assertEquals(UserDao.UserId, login("13900000813", "secret1").detail.userId);
    }

    @Test
    public void sendFeedbackAboutAndShare() throws Exception {
        SettingActivity s = openSettings("13900000804");
        click(s, R.id.v_feedback);
        FeedbackActivity feedback = open(nextStarted(s));
        type(feedback, R.id.dialog_input_et, "希望加个夜间模式");
        System.setProperty("yo.server", "http://127.0.0.1:1"); // the network is down
        click(feedback, R.id.title_right_panel);
        waitFor(() -> "发送失败,请检查网络重新发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        // Points the app back at the test server for the retry; the feedback screen stayed open,
        // so the same text is sent again.
        System.setProperty("yo.server", server.url());
        click(feedback, R.id.title_right_panel);
        waitFor(() -> "反馈信息已发送，谢谢".equals(ShadowToast.getTextOfLatestToast()));
        // The server's feedback list must hold this user's text.
        assertTrue(server.state().feedback().stream()
                .anyMatch(f -> f.userId().equals(UserDao.UserId) && f.text().equals("希望加个夜间模式")));

        click(s, R.id.v_about);
        AboutActivity about = open(nextStarted(s));
        assertEquals("版本号1.0", ((TextView) about.findViewById(R.id.tv_versionName)).getText().toString());
        click(s, R.id.v_share);
        // Sharing is checked through the last URL recorded by UMengUtils.
        assertEquals("http://app.example/download.html", UMengUtils.lastShared);
    }

    @Test
    public void logOutToStartWithoutAutoLogin() throws Exception {
        SettingActivity s = openSettings("13900000805");
        // Opens About first so the logout can be seen closing it as well as settings.
        click(s, R.id.v_about);
        AboutActivity about = open(nextStarted(s));
        click(s, R.id.btn_exit_login);
        Intent next = nextStarted(s);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        waitFor(about::isFinishing);
        assertTrue(s.isFinishing());
        // Logout clears both the HTTP session id and UserDao's session.
        assertNull(MyHttpUtils.JSESSIONID);
        assertNull(UserDao.UserSession);

        StartActivity start = open(next);
        // The start screen shows its layout and starts nothing further, so no automatic login took
        // place.
        assertEquals(View.VISIBLE, start.findViewById(R.id.bocStartLayout).getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
