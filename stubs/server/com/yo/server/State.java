// Part of the stand-in for Yo's backend server: the in-memory state (users, sessions, codes, events, clips, works, follows, pushes).
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

    private final Map<String, Model.Event> events = new LinkedHashMap<>();
    private final Map<String, Model.Clip> clips = new LinkedHashMap<>();
    private final Map<String, Model.Product> products = new LinkedHashMap<>();
    /** follower id -> (followed id -> since). */
    private final Map<String, Map<String, Long>> following = new HashMap<>();
    /** user id -> (favourite clip id -> since). */
    private final Map<String, Map<String, Long>> favorites = new HashMap<>();
    /** user id (= push alias) -> pushes not fetched yet. */
    private final Map<String, List<Model.Push>> pushes = new HashMap<>();
    private final List<Model.Report> reports = new ArrayList<>();
    private final List<Model.Feedback> feedback = new ArrayList<>();
    /** Ids of clips and works that were deleted: deleting them again is not an error. */
    private final Set<String> gone = new HashSet<>();
    private final List<Model.Tag> tags = new ArrayList<>();
    private final List<Model.Ad> ads = new ArrayList<>();
    /** Events, clips, works, praises, reviews and pushes share one id sequence. */
    private long nextId = 20001;
    private long lastStamp;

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

    /**
     * The createdTime of a new record: now, but at least 2 ms after the previous one, so that no two
     * records share a time and a page asked from "last createdTime - 1" (FollowFragment) skips none.
     */
    public long stamp() {
        lastStamp = Math.max(now(), lastStamp + 2);
        return lastStamp;
    }

    /** A new id for an event, clip, work, praise, review or push. */
    public String newId() {
        return Long.toString(nextId++);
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

    // ---- events ----

    public Model.Event newEvent(User owner) {
        Model.Event e = new Model.Event(newId(), owner.userId, stamp());
        events.put(e.eventId, e);
        return e;
    }

    public Model.Event event(String eventId) {
        return eventId == null ? null : events.get(eventId);
    }

    public List<Model.Event> events() {
        return new ArrayList<>(events.values());
    }

    /** Removes the event and the clips added to it (works made from it stay). */
    public void removeEvent(Model.Event e) {
        events.remove(e.eventId);
        for (Model.Clip c : clips()) {
            if (c.eventId.equals(e.eventId) && c.orderId == null) {
                removeClip(c);
            }
        }
    }

    /** The event's clips (not works), in the order they were added. */
    public List<Model.Clip> clipsOf(Model.Event e) {
        List<Model.Clip> out = new ArrayList<>();
        for (Model.Clip c : clips.values()) {
            if (c.eventId.equals(e.eventId) && c.orderId == null) {
                out.add(c);
            }
        }
        return out;
    }

    /** Events the user owns or is a member of. */
    public List<Model.Event> eventsOf(String userId) {
        List<Model.Event> out = new ArrayList<>();
        for (Model.Event e : events.values()) {
            if (e.has(userId)) {
                out.add(e);
            }
        }
        return out;
    }

    public List<Model.Tag> tags() {
        return new ArrayList<>(tags);
    }

    public Model.Tag tagNamed(String name) {
        for (Model.Tag t : tags) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public void setTags(List<Model.Tag> list) {
        tags.clear();
        tags.addAll(list);
    }

    public List<Model.Ad> ads() {
        return new ArrayList<>(ads);
    }

    public void addAd(Model.Ad ad) {
        ads.add(ad);
    }

    // ---- clips ----

    public Model.Clip newClip(String clipId, String eventId, User owner) {
        Model.Clip c = new Model.Clip(clipId, eventId, owner.userId, stamp());
        clips.put(c.clipId, c);
        return c;
    }

    public Model.Clip clip(String clipId) {
        return clipId == null ? null : clips.get(clipId);
    }

    public List<Model.Clip> clips() {
        return new ArrayList<>(clips.values());
    }

    /** Removes a clip; a work's clip takes its work with it. */
    public void removeClip(Model.Clip c) {
        clips.remove(c.clipId);
        gone.add(c.clipId);
        if (c.orderId != null) {
            removeProduct(products.get(c.orderId));
        }
    }

    /** Whether id named a clip or work that was deleted. */
    public boolean wasDeleted(String id) {
        return gone.contains(id);
    }

    /** The praise with this id and its clip, or null. */
    public Map.Entry<Model.Clip, Model.Praise> praise(String praiseId) {
        for (Model.Clip c : clips.values()) {
            for (Model.Praise p : c.praises) {
                if (p.praiseId().equals(praiseId)) {
                    return Map.entry(c, p);
                }
            }
        }
        return null;
    }

    /** The review with this id and its clip, or null. */
    public Map.Entry<Model.Clip, Model.Review> review(String reviewId) {
        for (Model.Clip c : clips.values()) {
            for (Model.Review r : c.reviews) {
                if (r.reviewId().equals(reviewId)) {
                    return Map.entry(c, r);
                }
            }
        }
        return null;
    }

    /** The user's favourites: clip id -> since (deleted clips left out). */
    public Map<String, Long> favorites(String userId) {
        Map<String, Long> f = favorites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        f.keySet().removeIf(clipId -> !clips.containsKey(clipId));
        return f;
    }

    public List<Model.Report> reports() {
        return new ArrayList<>(reports);
    }

    public void addReport(Model.Report r) {
        reports.add(r);
    }

    // ---- works ----

    public Model.Product newProduct(User maker, Model.Event e, Model.Clip source) {
        Model.Product p = new Model.Product(newId(), maker.userId, e.eventId, stamp(), source);
        products.put(p.orderId, p);
        return p;
    }

    public Model.Product product(String orderId) {
        return orderId == null ? null : products.get(orderId);
    }

    public List<Model.Product> products() {
        return new ArrayList<>(products.values());
    }

    /** Removes a work and its clip. */
    public void removeProduct(Model.Product p) {
        if (p == null || products.remove(p.orderId) == null) {
            return;
        }
        gone.add(p.orderId);
        Model.Clip c = clips.get(p.orderId);
        if (c != null) {
            removeClip(c);
        }
    }

    // ---- follows, feedback ----

    /** Whom the user follows: followed id -> since. */
    public Map<String, Long> following(String userId) {
        return following.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    public boolean follows(String followerId, String followedId) {
        Map<String, Long> f = following.get(followerId);
        return f != null && f.containsKey(followedId);
    }

    /** The user's fans: follower id -> since. */
    public Map<String, Long> fans(String userId) {
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Long>> f : following.entrySet()) {
            Long since = f.getValue().get(userId);
            if (since != null) {
                out.put(f.getKey(), since);
            }
        }
        return out;
    }

    /** How viewer relates to user: 0 = viewer does not follow them, 1 = viewer follows them, 2 = both follow each other. */
    public int relative(User viewer, String userId) {
        if (viewer == null || viewer.userId.equals(userId) || !follows(viewer.userId, userId)) {
            return 0;
        }
        return follows(userId, viewer.userId) ? 2 : 1;
    }

    public List<Model.Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public void addFeedback(Model.Feedback f) {
        feedback.add(f);
    }

    // ---- pushes ----

    /**
     * Records a push for user to, from user from: the payload is {json: {fromUid, parentId,
     * fromUserName, title, types, createdTime, id, fromUserHead, url, desc}}. title begins with the
     * sender's name (the Messages tab cuts the name off its front), but for a comment (types 13),
     * which the Messages tab shows whole; desc is the event's name.
     */
    public void push(String to, int types, User from, String id, String parentId, String text, String desc, String url) {
        String name = from.name == null ? "" : from.name;
        String title = types == 13 ? text : name + text;
        JsonObject json = new JsonObject();
        json.addProperty("fromUid", from.userId);
        json.addProperty("parentId", parentId == null ? "" : parentId);
        json.addProperty("fromUserName", name);
        json.addProperty("title", title);
        json.addProperty("types", types);
        json.addProperty("createdTime", now());
        json.addProperty("id", id);
        json.addProperty("fromUserHead", from.head);
        json.addProperty("url", url);
        json.addProperty("desc", desc == null ? "" : desc);
        JsonObject payload = new JsonObject();
        payload.add("json", json);
        String kind = types == 12 ? "message" : "notify";
        pushes.computeIfAbsent(to, k -> new ArrayList<>())
                .add(new Model.Push(newId(), types, kind, title, payload));
    }

    /** The pushes waiting for a user, oldest first, left in place. */
    public List<Model.Push> pushes(String userId) {
        return new ArrayList<>(pushes.getOrDefault(userId, List.of()));
    }

    /** The pushes waiting for a user, oldest first, taken away. */
    public List<Model.Push> drainPushes(String userId) {
        List<Model.Push> out = pushes.remove(userId);
        return out == null ? new ArrayList<>() : out;
    }

    // ---- JSON views shared by the route groups ----

    /** UserOftenBean plus relative (Fans, Focuses, SearchUserResponseBean.user): how viewer relates to u. */
    public JsonObject person(User u, User viewer) {
        JsonObject o = often(u);
        o.addProperty("relative", relative(viewer, u.userId));
        return o;
    }

    /** An event's members besides its owner, as UserOftenBean. */
    public JsonArray members(Model.Event e) {
        JsonArray a = new JsonArray();
        for (String id : e.members) {
            User u = user(id);
            if (u != null) {
                a.add(often(u));
            }
        }
        return a;
    }

    /** How many praises the event's clips have. */
    public int praiseCount(Model.Event e) {
        int n = 0;
        for (Model.Clip c : clipsOf(e)) {
            n += c.praises.size();
        }
        return n;
    }

    /**
     * EventSummaryBean: {eventId, userId, userName, userHead, name, bgUrl, tag, createdTime,
     * userCount (the owner included), clipCount, praiseCount, isPrivate}.
     */
    public JsonObject eventSummary(Model.Event e) {
        User owner = user(e.userId);
        JsonObject o = new JsonObject();
        o.addProperty("eventId", e.eventId);
        o.addProperty("userId", e.userId);
        o.addProperty("userName", owner == null ? null : owner.name);
        o.addProperty("userHead", owner == null ? null : owner.head);
        o.addProperty("name", e.name);
        o.addProperty("bgUrl", e.bgUrl);
        o.addProperty("tag", e.tag);
        o.addProperty("createdTime", e.createdTime);
        o.addProperty("userCount", 1 + e.members.size());
        o.addProperty("clipCount", clipsOf(e).size());
        o.addProperty("praiseCount", praiseCount(e));
        o.addProperty("isPrivate", e.isPrivate);
        return o;
    }
}
