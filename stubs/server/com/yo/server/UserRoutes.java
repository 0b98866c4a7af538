// Part of the stand-in for Yo's backend server: the account routes (codes, register, login, profile, passwords).
package com.yo.server;

import com.google.gson.JsonObject;

/** /json/user/... paths about accounts, as UserDao names them. */
final class UserRoutes {
    private final State state;

    private UserRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        UserRoutes r = new UserRoutes(server.state());
        server.route("/json/user/getRegCode.json", r::getRegCode);
        server.route("/json/user/reg.json", r::reg);
        server.route("/json/user/login.json", r::login);
        server.route("/json/user/login3rd.json", r::login3rd);
        server.route("/json/user/reg3rd.json", r::reg3rd);
        server.route("/json/user/changePwdByCode.json", r::changePwdByCode);
        server.route("/json/user/changePwd.json", r::changePwd);
        server.route("/json/user/updateTel.json", r::updateTel);
        server.route("/json/user/changeUserInfo.json", r::changeUserInfo);
        server.route("/json/user/getUserInfo.json", r::getUserInfo);
        server.route("/json/user/summary.json", r::summary);
    }

    /**
     * {tel} -> {errorCode, seId, testVer}. Any tel (registering, resetting, binding). The session
     * that the request came with is kept (a logged-in user binding a tel stays logged in);
     * otherwise a new anonymous one is opened. testVer is the code itself.
     */
    private JsonObject getRegCode(Call c) {
        String tel = c.need("tel");
        String code = state.issueCode(tel);
        State.Session s = state.session(c.seId);
        if (s == null) {
            s = state.openSession(null);
        }
        s.codeTel = tel;
        JsonObject a = Call.ok();
        a.addProperty("seId", s.seId);
        a.addProperty("testVer", code);
        return a;
    }

    /** {tel, pwd, verCode, clientType, clientAppVersion, clientOSVersion} -> RegUserRespBean. */
    private JsonObject reg(Call c) {
        String tel = c.need("tel");
        String pwd = c.need("pwd");
        if (state.userByTel(tel) != null) {
            return Call.error(Codes.TEL_REGISTERED);
        }
        checkCode(c, tel);
        State.User u = state.newUser(tel, pwd);
        JsonObject a = loggedIn(u);
        a.addProperty("isPwdChanged", 0);
        return a;
    }

    /** {tel, password, clientType} -> LoginBean. */
    private JsonObject login(Call c) {
        State.User u = state.userByTel(c.need("tel"));
        if (u == null) {
            return Call.error(Codes.NO_SUCH_USER);
        }
        if (!c.need("password").equals(u.pwd)) {
            return Call.error(Codes.WRONG_PASSWORD);
        }
        return loggedIn(u);
    }

    /**
     * Login3rdReqBean {userId, loginType, token3rd, userName, userHead, signature, clientType} -> LoginBean.
     * An identity bound to no account answers NO_SUCH_USER with an empty detail.often, which
     * YoApp.loginSuccess reads as "登录获取信息失败"; the app then binds a tel through reg3rd.
     */
    private JsonObject login3rd(Call c) {
        State.User u = state.userByIdentity(c.str("loginType"), c.need("userId"));
        if (u == null) {
            JsonObject often = new JsonObject();
            often.addProperty("name", "");
            often.addProperty("head", "");
            JsonObject detail = new JsonObject();
            detail.add("often", often);
            JsonObject a = Call.error(Codes.NO_SUCH_USER);
            a.add("detail", detail);
            return a;
        }
        takeProfile3rd(c, u);
        return loggedIn(u);
    }

    /**
     * Login3rd fields + {tel, pwd, verCode, sex, clientAppVersion, clientOSVersion} -> RegUserRespBean.
     * Binds the identity to the account of tel (made if absent) and logs in. isPwdChanged = 1 when
     * tel's account has another password: it is kept, and the app may then set the new one with
     * changePwdByCode and the same verCode.
     */
    private JsonObject reg3rd(Call c) {
        String id3rd = c.need("userId");
        String tel = c.need("tel");
        String pwd = c.need("pwd");
        checkCode(c, tel);
        State.User u = state.userByTel(tel);
        int pwdChanged = 0;
        if (u == null) {
            u = state.newUser(tel, pwd);
            u.sex = c.num("sex", u.sex);
        } else if (!pwd.equals(u.pwd)) {
            pwdChanged = 1;
        }
        takeProfile3rd(c, u);
        state.bindIdentity(c.str("loginType"), id3rd, u);
        JsonObject a = loggedIn(u);
        a.addProperty("isPwdChanged", pwdChanged);
        return a;
    }

    /** {tel, verCode, pwd, clientType} -> {errorCode}. No login needed. */
    private JsonObject changePwdByCode(Call c) {
        String tel = c.need("tel");
        String pwd = c.need("pwd");
        State.User u = state.userByTel(tel);
        if (u == null) {
            return Call.error(Codes.NO_SUCH_USER);
        }
        if (!state.codeMatches(tel, c.str("verCode"))) {
            return Call.error(Codes.WRONG_CODE);
        }
        u.pwd = pwd;
        return Call.ok();
    }

    /** {oldPwd, newPwd} -> {errorCode}; the session user's. */
    private JsonObject changePwd(Call c) {
        State.User u = c.me();
        if (!c.need("oldPwd").equals(u.pwd)) {
            return Call.error(Codes.WRONG_PASSWORD);
        }
        u.pwd = c.need("newPwd");
        return Call.ok();
    }

    /** {tel, verCode} -> {errorCode}; binds tel to the session user. */
    private JsonObject updateTel(Call c) {
        State.User u = c.me();
        String tel = c.need("tel");
        if (!state.codeMatches(tel, c.str("verCode"))) {
            return Call.error(Codes.WRONG_CODE);
        }
        State.User owner = state.userByTel(tel);
        if (owner != null && owner != u) {
            return Call.error(Codes.TEL_REGISTERED);
        }
        state.setTel(u, tel);
        return Call.ok();
    }

    /**
     * ChangeUserRqBean {name, headKey, head, sex, birthDate, region, signature, tel} -> {errorCode}.
     * Null fields are left as they are; headKey (an uploaded object key) becomes head's URL; tel is
     * ignored (updateTel changes it).
     */
    private JsonObject changeUserInfo(Call c) {
        State.User u = c.me();
        if (c.has("name")) {
            u.name = c.str("name");
        }
        if (c.has("headKey") && !c.str("headKey").isEmpty()) {
            u.head = state.objectUrl(c.str("headKey"));
        } else if (c.has("head") && c.str("head").startsWith("http")) {
            u.head = c.str("head");
        }
        u.sex = c.num("sex", u.sex);
        if (c.has("birthDate")) {
            u.birthDate = c.str("birthDate");
        }
        if (c.has("region")) {
            u.region = c.str("region");
        }
        if (c.has("signature")) {
            u.signature = c.str("signature");
        }
        return Call.ok();
    }

    /** {userId} (default: the session user) -> {errorCode, user: {userId, detail}}. */
    private JsonObject getUserInfo(Call c) {
        State.User u = askedUser(c);
        JsonObject user = new JsonObject();
        user.addProperty("userId", u.userId);
        user.add("detail", state.detail(u));
        JsonObject a = Call.ok();
        a.add("user", user);
        return a;
    }

    /** {userId} (default: the session user) -> {errorCode, detail}. */
    private JsonObject summary(Call c) {
        JsonObject a = Call.ok();
        a.add("detail", state.detail(askedUser(c)));
        return a;
    }

    // ---- shared steps ----

    /** A new session for u, answered as LoginBean: {errorCode, seId, token, detail, keyInfo}. */
    private JsonObject loggedIn(State.User u) {
        State.Session s = state.openSession(u);
        JsonObject a = Call.ok();
        a.addProperty("seId", s.seId);
        a.addProperty("token", s.token);
        a.add("detail", state.detail(u));
        a.add("keyInfo", state.keyInfo(u));
        return a;
    }

    /**
     * Fails unless verCode is tel's live code: CODE_TEL_MISMATCH when this session asked its code
     * for another tel, else WRONG_CODE.
     */
    private void checkCode(Call c, String tel) {
        String code = c.str("verCode");
        if (state.codeMatches(tel, code)) {
            return;
        }
        State.Session s = state.session(c.seId);
        if (s != null && s.codeTel != null && !s.codeTel.equals(tel) && state.codeMatches(s.codeTel, code)) {
            throw new Call.Fail(Codes.CODE_TEL_MISMATCH);
        }
        throw new Call.Fail(Codes.WRONG_CODE);
    }

    /** Fills the account's missing name, head and signature from the third-party profile. */
    private static void takeProfile3rd(Call c, State.User u) {
        if (isEmpty(u.name)) {
            u.name = c.str("userName");
        }
        if (isEmpty(u.head)) {
            u.head = c.str("userHead");
        }
        if (isEmpty(u.signature)) {
            u.signature = c.str("signature");
        }
    }

    /** The user named by userId, else the session user. */
    private State.User askedUser(Call c) {
        String userId = c.str("userId");
        if (isEmpty(userId)) {
            return c.me();
        }
        State.User u = state.user(userId);
        if (u == null) {
            throw new Call.Fail(Codes.NO_SUCH_USER);
        }
        return u;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
