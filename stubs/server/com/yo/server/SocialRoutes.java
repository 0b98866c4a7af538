// Part of the stand-in for Yo's backend server: people (follow, fans, following, relations, search, contacts) and feedback.
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * /json/user/... paths about people, as UserDao names them, and /json/userreview/add.json.
 * relative is always how the session user stands to the one listed: 0 = he does not follow them,
 * 1 = he follows them, 2 = they follow each other. A new follower is pushed to the followed user
 * (type 12).
 */
final class SocialRoutes {
    private final State state;

    private SocialRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        SocialRoutes r = new SocialRoutes(server.state());
        server.route("/json/user/focusUser.json", r::focusUser);
        server.route("/json/user/cancelFocus.json", r::cancelFocus);
        server.route("/json/user/getFansUser.json", r::getFansUser);
        server.route("/json/user/getFocusUser.json", r::getFocusUser);
        server.route("/json/user/getRelative.json", r::getRelative);
        server.route("/json/user/getUsersLikeName.json", r::getUsersLikeName);
        server.route("/json/user/getUsersByTeles.json", r::getUsersByTeles);
        server.route("/json/userreview/add.json", r::addFeedback);
        State state = server.state();
        state.counter("fansCount", u -> state.fans(u.userId).size());
        state.counter("focusCount", u -> state.following(u.userId).size());
    }

    /**
     * AddFocusUserRequestBean {focusId} -> {errorCode}: the session user follows focusId (again: no
     * change). Oneself: BAD_REQUEST; unknown: NO_SUCH_USER.
     */
    private JsonObject focusUser(Call c) {
        State.User me = c.me();
        State.User u = known(c.need("focusId"));
        if (u == me) {
            throw new Call.Fail(Codes.BAD_REQUEST);
        }
        if (state.following(me.userId).putIfAbsent(u.userId, state.stamp()) == null) {
            state.push(u.userId, 12, me, me.userId, "", "关注了你", "", me.head);
        }
        return Call.ok();
    }

    /** CancelFocusUserRequestBean {focusId} -> {errorCode}: unfollows (not following: no change). */
    private JsonObject cancelFocus(Call c) {
        state.following(c.me().userId).remove(c.need("focusId"));
        return Call.ok();
    }

    /** GetFansRequestBean {userId (default: the session user)} -> {errorCode, fans}: who follows userId, the latest first. */
    private JsonObject getFansUser(Call c) {
        JsonObject a = Call.ok();
        a.add("fans", people(latestFirst(state.fans(userId(c))), c.user));
        return a;
    }

    /** GetFocusRequestBean {userId (default: the session user)} -> {errorCode, focuses}: whom userId follows, the latest first. */
    private JsonObject getFocusUser(Call c) {
        JsonObject a = Call.ok();
        a.add("focuses", people(latestFirst(state.following(userId(c))), c.user));
        return a;
    }

    /** GetUserRelativeRequestBean {users} -> {errorCode, users: [{userId, relative}]}, in the order asked. */
    private JsonObject getRelative(Call c) {
        JsonArray users = new JsonArray();
        for (String id : c.list("users")) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", id);
            o.addProperty("relative", state.relative(c.user, id));
            users.add(o);
        }
        JsonObject a = Call.ok();
        a.add("users", users);
        return a;
    }

    /**
     * SearchRequestBean {name} -> {errorCode, users}: the other users whose name holds the keyword
     * (any case). A blank keyword answers BAD_REQUEST with no users.
     */
    private JsonObject getUsersLikeName(Call c) {
        String key = c.str("name");
        JsonArray users = new JsonArray();
        if (key == null || key.trim().isEmpty()) {
            JsonObject a = Call.error(Codes.BAD_REQUEST);
            a.add("users", users);
            return a;
        }
        String k = key.trim().toLowerCase(Locale.ROOT);
        for (State.User u : state.users()) {
            if (u != c.user && u.name != null && u.name.toLowerCase(Locale.ROOT).contains(k)) {
                users.add(state.person(u, c.user));
            }
        }
        JsonObject a = Call.ok();
        a.add("users", users);
        return a;
    }

    /**
     * MatchContactReqBean {userTeleInfos: [{trueName, userTele}]} -> {errorCode, userIdNameInfos:
     * [{userId, name, head, signature, relative, trueName}]}: the other registered users whose tel
     * is one of the numbers (digits only; a leading +86 / 86 is dropped), each once, with the
     * contact's name.
     */
    private JsonObject getUsersByTeles(Call c) {
        Map<String, State.User> byTel = new HashMap<>();
        for (State.User u : state.users()) {
            if (u.tel != null) {
                byTel.put(normalTel(u.tel), u);
            }
        }
        JsonArray found = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject contact : c.objects("userTeleInfos")) {
            String tel = contact.has("userTele") && !contact.get("userTele").isJsonNull()
                    ? contact.get("userTele").getAsString() : "";
            State.User u = byTel.get(normalTel(tel));
            if (u == null || u == c.user || !seen.add(u.userId)) {
                continue;
            }
            JsonObject o = state.person(u, c.user);
            o.add("trueName", contact.get("trueName"));
            found.add(o);
        }
        JsonObject a = Call.ok();
        a.add("userIdNameInfos", found);
        return a;
    }

    /** UserFeedbackReqBean {uReviewText} -> {errorCode}: kept in State.feedback(); blank: BAD_REQUEST. */
    private JsonObject addFeedback(Call c) {
        State.User me = c.me();
        String text = c.str("uReviewText");
        if (text == null || text.trim().isEmpty()) {
            throw new Call.Fail(Codes.BAD_REQUEST);
        }
        state.addFeedback(new Model.Feedback(me.userId, text, state.now()));
        return Call.ok();
    }

    // ---- helpers ----

    private State.User known(String userId) {
        State.User u = state.user(userId);
        if (u == null) {
            throw new Call.Fail(Codes.NO_SUCH_USER);
        }
        return u;
    }

    /** The userId asked (it must exist), else the session user's. */
    private String userId(Call c) {
        String userId = c.str("userId");
        return userId == null || userId.isEmpty() ? c.me().userId : known(userId).userId;
    }

    private static List<String> latestFirst(Map<String, Long> since) {
        List<String> ids = new ArrayList<>(since.keySet());
        ids.sort((a, b) -> Long.compare(since.get(b), since.get(a)));
        return ids;
    }

    private JsonArray people(List<String> userIds, State.User viewer) {
        JsonArray a = new JsonArray();
        for (String id : userIds) {
            State.User u = state.user(id);
            if (u != null) {
                a.add(state.person(u, viewer));
            }
        }
        return a;
    }

    /** The digits of a tel, without a leading 86 country code on a 13-digit number. */
    static String normalTel(String tel) {
        String digits = tel.replaceAll("\\D", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }
}
