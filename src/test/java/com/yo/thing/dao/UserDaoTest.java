/*
 * Exercises registration and login against the test server through UserDao and YoApp, with no
 * screen involved. The helpers build each request, wait for the JSON answer and parse it into a
 * response bean; every registration uses password secret1 and client type 2. errorCode is 0 on
 * success, and the error test pins the codes for a wrong verification code and for registering a
 * number twice.
 */
package com.yo.thing.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yo.thing.YoApp;
import com.yo.thing.YoTestBase;
import com.yo.thing.bean.user.GetRegCodeRepsBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.bean.user.RegUserRespBean;
import com.yo.thing.bean.user.RegUserRqBean;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;

import org.junit.Test;

public class UserDaoTest extends YoTestBase {

    /**
     * The response's testVer carries the verification code, which register then sends back.
     */
    private GetRegCodeRepsBean regCode(String tel) throws Exception {
        GetRegCodeRqBean req = new GetRegCodeRqBean();
        req.tel = tel;
        Answer answer = new Answer();
        UserDao.getRegCode(req, answer);
        return GsonUtils.jsonToBean(answer.get(), new GetRegCodeRepsBean());
    }

    private RegUserRespBean register(String tel, String code) throws Exception {
        RegUserRqBean req = new RegUserRqBean();
        req.clientType = "2";
        req.tel = tel;
        req.pwd = MD5.getMD5("secret1");
        req.verCode = code;
        Answer answer = new Answer();
        UserDao.regUser(req, answer);
        return GsonUtils.jsonToBean(answer.get(), new RegUserRespBean());
    }

    private LoginBean login(String tel, String pwd) {
        Answer answer = new Answer();
        YoApp.getInstance().login(tel, MD5.getMD5(pwd), answer);
        return GsonUtils.jsonToBean(answer.get(), new LoginBean());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        GetRegCodeRepsBean code = regCode("13800000001");
        assertEquals(0, code.errorCode);
        assertNotNull(code.testVer);

        RegUserRespBean reg = register("13800000001", code.testVer);
        assertEquals(0, reg.errorCode);
        assertNotNull(reg.seId);

        LoginBean login = login("13800000001", "secret1");
        assertEquals(0, login.errorCode);
        assertNotNull(login.seId);
        assertEquals(reg.detail.userId, login.detail.userId);
        // The endpoint in the login answer's keyInfo must be the test server's URL.
        assertEquals(server.url(), login.keyInfo.endPoint);
    }

    @Test
    public void registerAndLoginErrors() throws Exception {
        String code = regCode("13800000002").testVer;
        // Picks a code sure to differ from the real one: if testVer is 000000 it sends 111111,
        // otherwise 000000, and that mismatch must give -102.
        assertEquals(-102, register("13800000002", code.equals("000000") ? "111111" : "000000").errorCode);
        assertEquals(0, register("13800000002", code).errorCode);
        // Registering a number that now exists gives -100, even with a freshly issued code.
        assertEquals(-100, register("13800000002", regCode("13800000002").testVer).errorCode);

        // Only the sign is fixed for a bad password, not a particular code.
        assertTrue(login("13800000002", "wrong-password").errorCode < 0);
    }
}
