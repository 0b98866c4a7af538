// Part of the stand-in for Yo's backend server: one event's routes (create, see, edit, delete, members, invites, requests to join).
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * /json/event/... paths about one event, as EventDao names them. The owner edits, deletes and removes
 * members; the owner and members invite (push type 0); others join a public event at once or ask to
 * join a private one (push type 2 to the owner), which the owner approves.
 */
final class EventRoutes {
    /** joinState of a viewer in an event's detail. */
    static final int NONE = 0;
    static final int IN = 1;
    static final int INVITED = 2;
    static final int APPLIED = 3;

    private final State state;

    private EventRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        EventRoutes r = new EventRoutes(server.state());
        server.route("/json/event/add.json", r::add);
        server.route("/json/event/getEventById.json", r::getEventById);
        server.route("/json/event/update.json", r::update);
        server.route("/json/event/del.json", r::del);
        server.route("/json/event/getEventEdit.json", r::getEventEdit);
        server.route("/json/event/invite.json", r::invite);
        server.route("/json/event/delUser.json", r::delUser);
        server.route("/json/event/addToPublic.json", r::addToPublic);
        server.route("/json/event/apply.json", r::apply);
        server.route("/json/event/agreeInvite.json", r::agreeInvite);
        server.route("/json/event/agreeApply.json", r::agreeApply);
        State state = server.state();
        state.counter("eventCount", u -> state.eventsOf(u.userId).size());
    }

    /**
     * AddEventRequestBean {name, description, bgKey, tag, isPrivate, types, users} -> {errorCode,
     * eventId, event}. name must not be blank; tag is a name from the tag list; bgKey (an uploaded
     * object key) becomes bgUrl; isPrivate 0 = public, else private; users are invited.
     */
    private JsonObject add(Call c) {
        State.User me = c.me();
        String name = notBlank(c.need("name"));
        String tag = knownTag(c.need("tag"));
        Model.Event e = state.newEvent(me);
        e.name = name;
        e.tag = tag;
        e.description = c.str("description");
        e.bgUrl = state.objectUrl(c.str("bgKey"));
        e.isPrivate = c.num("isPrivate", 0) == 0 ? 0 : 1;
        invite(e, me, c.list("users"));
        JsonObject a = answer(e, me);
        a.addProperty("eventId", e.eventId);
        return a;
    }

    /** {eventId} -> {errorCode, event}; anyone may see an event's header, a private one's too. */
    private JsonObject getEventById(Call c) {
        return answer(event(c), c.user);
    }

    /**
     * UpdateEventReqBean {eventId, name, tag, description, bgKey, bgUrl, isPrivate} -> {errorCode,
     * event}. Owner only. Absent fields are kept; bgUrl (a local path on the phone) is ignored, bgKey
     * gives the new cover; isPrivate may be "0"/"1" or a number.
     */
    private JsonObject update(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        ownerOnly(e, me);
        if (c.has("name")) {
            e.name = notBlank(c.str("name"));
        }
        if (c.has("tag")) {
            e.tag = knownTag(c.str("tag"));
        }
        if (c.has("description")) {
            e.description = c.str("description");
        }
        String bgKey = c.str("bgKey");
        if (bgKey != null && !bgKey.isEmpty()) {
            e.bgUrl = state.objectUrl(bgKey);
        }
        if (c.has("isPrivate")) {
            e.isPrivate = c.num("isPrivate", e.isPrivate) == 0 ? 0 : 1;
        }
        return answer(e, me);
    }

    /** {eventId} -> {errorCode}. The owner deletes the event with its clips; a member leaves it. */
    private JsonObject del(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        if (me.userId.equals(e.userId)) {
            state.removeEvent(e);
        } else if (e.members.contains(me.userId)) {
            e.members.remove(me.userId);
        } else {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
        return Call.ok();
    }

    /**
     * {eventId} -> {errorCode, event: {eventId, userId, users, invited, applied}}: the members besides
     * the owner, and who is invited or asks to join (UserOftenBean each). For whoever may see its clips.
     */
    private JsonObject getEventEdit(Call c) {
        Model.Event e = event(c);
        if (!e.openTo(c.user)) {
            throw new Call.Fail(Codes.NOT_MEMBER);
        }
        JsonObject o = new JsonObject();
        o.addProperty("eventId", e.eventId);
        o.addProperty("userId", e.userId);
        o.add("users", state.members(e));
        o.add("invited", people(e.invited.keySet()));
        o.add("applied", people(e.applied));
        JsonObject a = Call.ok();
        a.add("event", o);
        return a;
    }

    /** AgreeInviteReqBean {eventId, users} -> {errorCode, event}. The owner or a member invites. */
    private JsonObject invite(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        if (!e.has(me.userId)) {
            throw new Call.Fail(Codes.NOT_MEMBER);
        }
        invite(e, me, c.list("users"));
        return answer(e, me);
    }

    /**
     * DelEventUserReqBean {eventId, userId} -> {errorCode, event}. The owner removes a member (or
     * drops an invite or a request to join); a member may remove himself. The owner cannot be removed.
     */
    private JsonObject delUser(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        String userId = c.need("userId");
        if (userId.equals(e.userId) || !(me.userId.equals(e.userId) || me.userId.equals(userId))) {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
        e.members.remove(userId);
        e.invited.remove(userId);
        e.applied.remove(userId);
        return answer(e, me);
    }

    /** {eventId} -> {errorCode, event}: joins a public event; a private one answers NOT_ALLOWED. */
    private JsonObject addToPublic(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        if (e.isPrivate != 0 && !e.has(me.userId)) {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
        join(e, me.userId);
        return answer(e, me);
    }

    /**
     * {eventId} -> {errorCode, event}: asks to join a private event; the owner gets a push of type 2.
     * A public event, or one that invited the user, is joined at once.
     */
    private JsonObject apply(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        if (e.isPrivate == 0 || e.invited.containsKey(me.userId)) {
            join(e, me.userId);
        } else if (!e.has(me.userId) && e.applied.add(me.userId)) {
            state.push(e.userId, 2, me, e.eventId, e.eventId, "申请加入活动「" + e.name + "」", e.name, e.bgUrl);
        }
        return answer(e, me);
    }

    /** AgreeInviteReqBean {eventId, users: [me]} -> {errorCode, event}: the session user accepts an invite. */
    private JsonObject agreeInvite(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        if (!e.has(me.userId) && !e.invited.containsKey(me.userId)) {
            throw new Call.Fail(Codes.NO_INVITE);
        }
        join(e, me.userId);
        return answer(e, me);
    }

    /**
     * AgreeInviteReqBean {eventId, users} -> {errorCode, event}: the owner lets in users who asked to
     * join (NO_INVITE, and nobody let in, if one of them did not ask and is not in).
     */
    private JsonObject agreeApply(Call c) {
        State.User me = c.me();
        Model.Event e = event(c);
        ownerOnly(e, me);
        List<String> users = c.list("users");
        for (String id : users) {
            if (!e.has(id) && !e.applied.contains(id)) {
                throw new Call.Fail(Codes.NO_INVITE);
            }
        }
        users.forEach(id -> join(e, id));
        return answer(e, me);
    }

    // ---- rules ----

    /**
     * Invites each known user who is not in the event nor invited yet (push type 0, from inviter);
     * one who asked to join becomes a member at once.
     */
    private void invite(Model.Event e, State.User inviter, List<String> userIds) {
        for (String id : userIds) {
            if (state.user(id) == null || e.has(id) || e.invited.containsKey(id)) {
                continue;
            }
            if (e.applied.contains(id)) {
                join(e, id);
            } else {
                e.invited.put(id, inviter.userId);
                state.push(id, 0, inviter, e.eventId, e.eventId, "邀请你加入活动「" + e.name + "」", e.name, e.bgUrl);
            }
        }
    }

    private static void join(Model.Event e, String userId) {
        e.invited.remove(userId);
        e.applied.remove(userId);
        if (!userId.equals(e.userId)) {
            e.members.add(userId);
        }
    }

    private static void ownerOnly(Model.Event e, State.User me) {
        if (!me.userId.equals(e.userId)) {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
    }

    /** The event named by eventId; NO_SUCH_EVENT if none. */
    private Model.Event event(Call c) {
        Model.Event e = state.event(c.need("eventId"));
        if (e == null) {
            throw new Call.Fail(Codes.NO_SUCH_EVENT);
        }
        return e;
    }

    private String knownTag(String name) {
        if (name == null || state.tagNamed(name) == null) {
            throw new Call.Fail(Codes.NO_SUCH_TAG);
        }
        return name;
    }

    private static String notBlank(String s) {
        if (s == null || s.trim().isEmpty()) {
            throw new Call.Fail(Codes.BAD_REQUEST);
        }
        return s.trim();
    }

    private JsonArray people(Iterable<String> userIds) {
        JsonArray a = new JsonArray();
        for (String id : userIds) {
            State.User u = state.user(id);
            if (u != null) {
                a.add(state.often(u));
            }
        }
        return a;
    }

    // ---- answers ----

    /** {errorCode, event: detail}. */
    private JsonObject answer(Model.Event e, State.User viewer) {
        JsonObject a = Call.ok();
        a.add("event", detail(e, viewer));
        return a;
    }

    /**
     * GetEventByIdRespBean.event: the event summary plus description, tagId, users (the members
     * besides the owner, never null) and joinState (how viewer stands: 0 none, 1 owner or member,
     * 2 invited, 3 asked to join).
     */
    private JsonObject detail(Model.Event e, State.User viewer) {
        JsonObject o = state.eventSummary(e);
        o.addProperty("description", e.description);
        Model.Tag tag = state.tagNamed(e.tag);
        o.addProperty("tagId", tag == null ? "" : tag.tagId());
        o.add("users", state.members(e));
        int join = NONE;
        if (viewer != null) {
            if (e.has(viewer.userId)) {
                join = IN;
            } else if (e.invited.containsKey(viewer.userId)) {
                join = INVITED;
            } else if (e.applied.contains(viewer.userId)) {
                join = APPLIED;
            }
        }
        o.addProperty("joinState", join);
        return o;
    }
}
