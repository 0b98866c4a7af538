/*
 * A first login with the btnQQ button leads a new user to bind a phone number. There the
 * verification code fills in by itself, and the session is set up as a normal login would set it.
 * After binding, the same identity logs straight in as the same server user.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.dao.UserDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Login3rdTest extends ScreenTestBase {

    @Test
    public void newQQUserBindsAPhoneThenMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnQQ);
        RegisterActivity bind = open(nextStarted(login));
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.tv_Title)).getText().toString());

        type(bind, R.id.etPhoneNum, "13900000301");
        click(bind, R.id.btnVerCode);
        TextView code = bind.findViewById(R.id.etVerCode);
        // Six characters in etVerCode means the code has arrived in the field.
        waitFor(() -> code.length() == 6);
        type(bind, R.id.etCode, "secret1");
        click(bind, R.id.btnRegister);
        MainActivity main = open(nextStarted(bind));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        String userId = server.state().userByTel("13900000301").userId;
        assertEquals(userId, UserDao.UserId);
        // The new server user is named with a qq prefix.
        assertTrue(server.state().userByTel("13900000301").name.startsWith("qq"));
        waitFor(() -> "13900000301".equals(UserDao.UserTel)); // the session ends in initLogin as a login does

        // the bound QQ identity now logs in straight away
        UserDao.UserId = null;
        // UserId was cleared just before, so the equality below holds only if this second login
        // sets it again.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnQQ);
        open(nextStarted(login));
        assertEquals(userId, UserDao.UserId);
    }
}
