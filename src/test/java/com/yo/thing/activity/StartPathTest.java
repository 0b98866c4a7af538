/*
 * Covers three ways the splash screen continues: to the guide on the first run, to the start
 * screen afterwards, and on through the start screen to Main once login details are stored. Each
 * pass builds a fresh SplashActivity and follows the Intent it starts.
 */
package com.yo.thing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.store.StoreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartPathTest extends ScreenTestBase {

    @Test
    public void guideOnFirstStartThenStartScreenThenStoredUserGoesStraightToMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the first start, splash opens the guide, and the guide's button leads to the start
        // screen.
        GuidActivity guid = open(nextStarted(splash));
        click(guid, R.id.btn_guid);
        assertEquals(StartActivity.class.getName(), nextStarted(guid).getComponent().getClassName());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartActivity start = open(nextStarted(splash));
        assertTrue(start.findViewById(R.id.btnLogin).isShown());
        // Without stored login details, the start screen starts nothing further.
        assertNull(shadowOf(start).getNextStartedActivity());

        String userId = newUser("13900000001", "secret1").userId;
        UserInfoBean stored = new UserInfoBean();
        stored.tel = "13900000001";
        stored.pwd = MD5.getMD5("secret1");
        // Stores the phone number and MD5 password under the same keys that the settings test
        // reads back, so the next start logs in by itself.
        new StoreUtils<UserInfoBean>("UserInfoMessage", start).set("userInfo", stored);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        start = open(nextStarted(splash));
        MainActivity main = open(nextStarted(start));
        assertEquals(userId, UserDao.UserId);
        assertTrue(main.findViewById(R.id.main_radiogroup).isShown());
    }
}
