// Part of the stand-in for Yo's backend server: the in-memory state (users, sessions, verification codes).
package com.yo.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

/**
 * Everything the server remembers. YoServer runs every /json handler while holding this object's
 * lock, so handlers may read and change it freely; other threads must synchronize on it too.
 */
public final class State {
    /** The one OSS bucket, and the stand-in OSS credentials handed out in keyInfo. */
    public static final String BUCKET = "yo";
    static final String OSS_KEY = "stub-access-key";
    static final String OSS_SECRET = "stub-secret-key";

    static final long CODE_TTL_MS = 30 * 60 * 1000L;
    static final long DAY_MS = 24 * 60 * 60 * 1000L;
    static final int CODES_PER_DAY = 20;

    /** A registered account. Fields are null until set. */
    public static final class User {
        public final String userId;
        public String tel;
        /** As the app sends it (the MD5 hex of the password). */
        public String pwd;
        public String name;
        /** A full URL (an uploaded object's or a third-party avatar). */
        public String head;
        public String signature;
        /** 1 = male, 0 = female (RegisterActivity's reg3rd mapping). */
        public int sex = 1;
        public String region;
        /** Epoch ms as text, as PersonalInfoActivity sends it. */
        public String birthDate;
        public final long createdTime;

        User(String userId, long createdTime) {
            this.userId = userId;
            this.createdTime = createdTime;
        }
    }

    /** A JSESSIONID. userId is null for a session opened by getRegCode before login. */
    public static final class Session {
        public final String seId;
        public final String token;
        public String userId;
        /** The tel that the last code asked in this session was sent to. */
        public String codeTel;

        Session(String seId, String token) {
            this.seId = seId;
            this.token = token;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    public final String baseUrl;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> userIdByTel = new HashMap<>();
    private final Map<String, String> userIdByIdentity = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, List<Long>> codeTimes = new HashMap<>();
    private final Map<String, ToIntFunction<User>> counters = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        for (String name : new String[] {"fansCount", "focusCount", "productCount",
                "albumClipCount", "loveClipCount", "eventCount"}) {
            counters.put(name, u -> 0);
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }

    // ---- users ----

    public User newUser(String tel, String pwd) {
        User u = new User(Long.toString(nextUserId++), now());
        u.pwd = pwd;
        users.put(u.userId, u);
        setTel(u, tel);
        return u;
    }

    public User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public User userByTel(String tel) {
        return tel == null ? null : user(userIdByTel.get(tel));
    }

    public List<User> users() {
        return new ArrayList<>(users.values());
    }

    public void setTel(User u, String tel) {
        if (u.tel != null) {
            userIdByTel.remove(u.tel);
        }
        u.tel = tel;
        if (tel != null) {
            userIdByTel.put(tel, u.userId);
        }
    }

    /** The account bound to a third-party identity (loginType + its user id), or null. */
    public User userByIdentity(String loginType, String id3rd) {
        return user(userIdByIdentity.get(loginType + "/" + id3rd));
    }

    public void bindIdentity(String loginType, String id3rd, User u) {
        userIdByIdentity.put(loginType + "/" + id3rd, u.userId);
    }

    // ---- sessions ----

    public Session session(String seId) {
        return seId == null ? null : sessions.get(seId);
    }

    /** A new session, logged in as u (or anonymous if u is null). */
    public Session openSession(User u) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase(),
                UUID.randomUUID().toString());
        s.userId = u == null ? null : u.userId;
        sessions.put(s.seId, s);
        return s;
    }

    // ---- verification codes ----

    /** Makes a new 6-digit code for tel (replacing the previous one); CODE_LIMIT past the daily limit. */
    public String issueCode(String tel) {
        long now = now();
        List<Long> times = codeTimes.computeIfAbsent(tel, t -> new ArrayList<>());
        times.removeIf(t -> t < now - DAY_MS);
        if (times.size() >= CODES_PER_DAY) {
            throw new Call.Fail(Codes.CODE_LIMIT);
        }
        times.add(now);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, new Code(code, now + CODE_TTL_MS));
        return code;
    }

    /**
     * Whether code is the live code of tel. A code stays valid until it expires or a newer one
     * is asked for: reg3rd and then changePwdByCode send the same one.
     */
    public boolean codeMatches(String tel, String code) {
        Code c = tel == null ? null : codes.get(tel);
        return c != null && code != null && c.code.equals(code.trim()) && now() <= c.expires;
    }

    // ---- objects (the OSS store) ----

    /** The public URL of an uploaded object key, or null for null. */
    public String objectUrl(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        return baseUrl + "/" + BUCKET + "/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    // ---- JSON views of a user ----

    /**
     * Sets how a count in a user's detail is computed (fansCount, focusCount, productCount,
     * albumClipCount, loveClipCount, eventCount answer 0 until a route group sets them).
     */
    public void counter(String name, ToIntFunction<User> count) {
        counters.put(name, count);
    }

    /** UserOftenBean: {userId, name, head, signature}. */
    public JsonObject often(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("name", u.name);
        o.addProperty("head", u.head);
        o.addProperty("signature", u.signature);
        return o;
    }

    /** The user detail of login, getUserInfo and summary: userId, often, sex, region, ... and the counts. */
    public JsonObject detail(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.userId);
        d.add("often", often(u));
        d.addProperty("sex", u.sex);
        d.addProperty("region", u.region);
        d.addProperty("birthDate", u.birthDate);
        d.addProperty("tel", u.tel);
        d.addProperty("createdTime", u.createdTime);
        for (Map.Entry<String, ToIntFunction<User>> c : counters.entrySet()) {
            d.addProperty(c.getKey(), c.getValue().applyAsInt(u));
        }
        return d;
    }

    /** keyInfo: where and how the app uploads, {endPoint, bucket, folder, key, secret}. */
    public JsonObject keyInfo(User u) {
        JsonObject k = new JsonObject();
        k.addProperty("endPoint", baseUrl);
        k.addProperty("bucket", BUCKET);
        k.addProperty("folder", "u" + u.userId);
        k.addProperty("key", OSS_KEY);
        k.addProperty("secret", OSS_SECRET);
        return k;
    }
}
