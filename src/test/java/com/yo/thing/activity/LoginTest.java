/*
 * Logs in from the start screen against the test server. A wrong password shows a toast and starts
 * nothing, and the right one opens the main screen. It also sets the session's user id and stores
 * the user's phone under userInfo in the UserInfoMessage store.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.store.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ScreenTestBase {

    @Test
    public void logInThenMainAfterAWrongPassword() throws Exception {
        String userId = newUser("13900000201", "secret1").userId;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btnLogin);
        LoginActivity login = open(nextStarted(start));

        type(login, R.id.etUserName, "13900000201");
        type(login, R.id.etUserCode, "secret2");
        click(login, R.id.btnLogin);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, no activity has been started and the login screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // Only the password is typed again; the phone number is still in its field.
        type(login, R.id.etUserCode, "secret1");
        click(login, R.id.btnLogin);
        MainActivity main = open(nextStarted(login));
        assertEquals(userId, UserDao.UserId);
        assertEquals("13900000201", new StoreUtils<UserInfoBean>("UserInfoMessage", main).get("userInfo").tel);
    }
}
