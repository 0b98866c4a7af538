// Part of the stand-in for Yo's backend server: the push service that stands in for JPush's, asked by the JPush client stand-in.
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * POST /push/fetch {alias} -> {errorCode, messages: [{msgId, alias, contentType, title, message}]}:
 * the pushes kept for the alias (= the userId that YoApp sets as JPush alias), oldest first, taken
 * away as they are answered. message is the text the SDK hands over as the custom message
 * (JPushInterface.EXTRA_MESSAGE): the JSON {"json": {fromUid, parentId, fromUserName, title, types,
 * createdTime, id, fromUserHead, url, desc}} that NxJpushBaseMessage reads; contentType is "notify"
 * (types 0, 2, 13: NoticeFragment) or "message" (type 12: MsgFragment). No session is needed.
 * The pushes are recorded where the rules happen (State.push): 0 an invite (id = eventId), 2 a
 * request to join (id = eventId, fromUid = who asks), 12 a new follower (id = the follower),
 * 13 a comment on one's clip or a reply (id = clipId, parentId = eventId).
 */
final class PushRoutes {
    private final State state;

    private PushRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        PushRoutes r = new PushRoutes(server.state());
        server.route("/push/fetch", r::fetch);
    }

    private JsonObject fetch(Call c) {
        String alias = c.need("alias");
        JsonArray messages = new JsonArray();
        for (Model.Push p : state.drainPushes(alias)) {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", p.msgId());
            o.addProperty("alias", alias);
            o.addProperty("contentType", p.contentType());
            o.addProperty("title", p.title());
            o.addProperty("message", p.payload().toString());
            messages.add(o);
        }
        JsonObject a = Call.ok();
        a.add("messages", messages);
        return a;
    }
}
