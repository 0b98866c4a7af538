/*
 * Resets a forgotten password through the forgot-password screen against the test server, then
 * logs in with the new password. The test asks for the SMS code itself with UserDao.getRegCode,
 * whose reply carries the code as testVer, and types it in as a user would.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.bean.user.GetRegCodeRepsBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdTest extends ScreenTestBase {

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String userId = newUser("13900000401", "oldpwd1").userId;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgetPwd);
        ForgetPwdActivity forget = open(nextStarted(login));

        type(forget, R.id.etPhoneNum, "13900000401");
        click(forget, R.id.btnRegister);
        // Submitting without a verification code is refused with a toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // the SMS: the server answers the code as testVer
        GetRegCodeRqBean ask = new GetRegCodeRqBean();
        ask.tel = "13900000401";
        Answer sms = new Answer();
        UserDao.getRegCode(ask, sms);
        type(forget, R.id.etVerCode, GsonUtils.jsonToBean(sms.get(), new GetRegCodeRepsBean()).testVer);
        type(forget, R.id.etCode, "newpwd1");
        click(forget, R.id.btnRegister);
        waitFor(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The screen finishes on success, leaving the login screen below it for the next steps.
        assertTrue(forget.isFinishing());

        type(login, R.id.etUserName, "13900000401");
        type(login, R.id.etUserCode, "newpwd1");
        click(login, R.id.btnLogin);
        MainActivity main = open(nextStarted(login));
        // The session's user id is the one the server gave the seeded user.
        assertEquals(userId, UserDao.UserId);
    }
}
