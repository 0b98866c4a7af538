// Part of the stand-in for Yo's backend server: the event lists (timelines, following, hot, experts, banners, tags, search).
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /json/event/... paths that list events, as EventDao names them. Paged lists follow
 * Call.page; a user sees public events and the private ones he is in. "Heat" ranks hot events and
 * experts: members (owner included) + clips + praises + comments.
 * The tag list and the banner ads are data files (DataFiles): tags.json and ads.json.
 */
final class FeedRoutes {
    static final int HOT_PER_TAG = 6;
    static final int BIG_GUNS = 10;
    static final int EVENTS_PER_BIG_GUN = 3;

    private final State state;

    private FeedRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        FeedRoutes r = new FeedRoutes(server.state());
        loadTags(server.state());
        loadAds(server);
        server.route("/json/event/getTags.json", r::getTags);
        server.route("/json/event/getSummaryListByUId.json", r::getSummaryListByUId);
        server.route("/json/event/getMyFocusEvents.json", r::getMyFocusEvents);
        server.route("/json/event/getHotList.json", r::getHotList);
        server.route("/json/event/getHotEventByCat.json", r::getHotEventByCat);
        server.route("/json/event/getEventByBigGun.json", r::getEventByBigGun);
        server.route("/json/event/ad/getAllAdModel.json", r::getAllAdModel);
        server.route("/json/event/searchByName.json", r::searchByName);
    }

    /** tags.json: [{tagId, name}, ...]. */
    private static void loadTags(State state) {
        List<Model.Tag> tags = new ArrayList<>();
        for (JsonElement e : DataFiles.array("tags.json")) {
            JsonObject o = e.getAsJsonObject();
            tags.add(new Model.Tag(o.get("tagId").getAsString(), o.get("name").getAsString()));
        }
        state.setTags(tags);
    }

    /**
     * ads.json: [{adName, adType, targetId, adUrl, picture}, ...]; picture is a file in the data
     * folder, stored in the object store under "ads/" and served as picPreviewUrl.
     */
    private static void loadAds(YoServer server) {
        for (JsonElement e : DataFiles.array("ads.json")) {
            JsonObject o = e.getAsJsonObject();
            String picture = text(o, "picture");
            String url = null;
            if (picture != null) {
                server.putObject("ads/" + picture, DataFiles.bytes(picture), URLConnection.guessContentTypeFromName(picture));
                url = server.state().objectUrl("ads/" + picture);
            }
            server.state().addAd(new Model.Ad(text(o, "adName"), o.get("adType").getAsInt(),
                    text(o, "targetId"), text(o, "adUrl"), url));
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** {} -> {errorCode, tags: [{tagId, name}]}. */
    private JsonObject getTags(Call c) {
        JsonArray tags = new JsonArray();
        for (Model.Tag t : state.tags()) {
            JsonObject o = new JsonObject();
            o.addProperty("tagId", t.tagId());
            o.addProperty("name", t.name());
            tags.add(o);
        }
        JsonObject a = Call.ok();
        a.add("tags", tags);
        return a;
    }

    /**
     * GetSummaryListByUIdBean {userId (default: the session user), paging} -> {errorCode, events}:
     * the events userId owns or is a member of, newest first; another viewer sees the public ones
     * and the private ones he is in too.
     */
    private JsonObject getSummaryListByUId(Call c) {
        String userId = c.has("userId") && !c.str("userId").isEmpty() ? c.str("userId") : c.me().userId;
        List<Model.Event> list = state.eventsOf(userId);
        list.removeIf(e -> !e.openTo(c.user));
        return events(c.page(list, e -> e.createdTime));
    }

    /** GetHotEventReqBean {paging} -> {errorCode, events}: the public events of the users I follow, newest first. */
    private JsonObject getMyFocusEvents(Call c) {
        State.User me = c.me();
        List<Model.Event> list = new ArrayList<>();
        for (Model.Event e : state.events()) {
            if (e.isPrivate == 0 && state.follows(me.userId, e.userId)) {
                list.add(e);
            }
        }
        return events(c.page(list, e -> e.createdTime));
    }

    /** GetHotEventReqBean {needCount} -> {errorCode, events}: public events, hottest first. */
    private JsonObject getHotList(Call c) {
        List<Model.Event> list = hottest(publicEvents());
        int count = c.num("needCount", -1);
        return events(count > 0 && list.size() > count ? list.subList(0, count) : list);
    }

    /**
     * {} -> {errorCode, heveCatModels: [{name, tagId, eventSummaryModels}]}: for each tag (in the tag
     * list's order) that has public events, its hottest ones (at most HOT_PER_TAG).
     */
    private JsonObject getHotEventByCat(Call c) {
        Map<String, List<Model.Event>> byTag = new LinkedHashMap<>();
        for (Model.Event e : hottest(publicEvents())) {
            byTag.computeIfAbsent(e.tag, t -> new ArrayList<>()).add(e);
        }
        JsonArray cats = new JsonArray();
        for (Model.Tag t : state.tags()) {
            List<Model.Event> list = byTag.get(t.name());
            if (list != null) {
                JsonObject o = new JsonObject();
                o.addProperty("name", t.name());
                o.addProperty("tagId", t.tagId());
                o.add("eventSummaryModels", summaries(list.subList(0, Math.min(HOT_PER_TAG, list.size()))));
                cats.add(o);
            }
        }
        JsonObject a = Call.ok();
        a.add("heveCatModels", cats);
        return a;
    }

    /**
     * {} -> {errorCode, bigGunModels: [{userId, name, head, signature, relative, heat,
     * eventSummaryModels}]}: the experts, users ranked by the heat of the public events they own
     * (at most BIG_GUNS), each with his hottest public events (at most EVENTS_PER_BIG_GUN).
     */
    private JsonObject getEventByBigGun(Call c) {
        Map<String, List<Model.Event>> byOwner = new LinkedHashMap<>();
        for (Model.Event e : hottest(publicEvents())) {
            byOwner.computeIfAbsent(e.userId, u -> new ArrayList<>()).add(e);
        }
        List<String> owners = new ArrayList<>(byOwner.keySet());
        owners.sort(Comparator.comparingInt((String u) -> heat(byOwner.get(u))).reversed());
        JsonArray guns = new JsonArray();
        for (String userId : owners.subList(0, Math.min(BIG_GUNS, owners.size()))) {
            State.User u = state.user(userId);
            if (u == null) {
                continue;
            }
            List<Model.Event> list = byOwner.get(userId);
            JsonObject o = state.person(u, c.user);
            o.addProperty("heat", heat(list));
            o.add("eventSummaryModels", summaries(list.subList(0, Math.min(EVENTS_PER_BIG_GUN, list.size()))));
            guns.add(o);
        }
        JsonObject a = Call.ok();
        a.add("bigGunModels", guns);
        return a;
    }

    /**
     * {} -> {errorCode, aDModels: [{picPreviewUrl, adType, targetId, adUrl, adName}]}: the banner
     * ads. An event ad (adType 0) points at its targetId if that is a public event, or at the hottest
     * public event when the ad names none; it is left out when there is no such event; without a
     * picture of its own it shows the event's cover.
     */
    private JsonObject getAllAdModel(Call c) {
        JsonArray ads = new JsonArray();
        List<Model.Event> hot = hottest(publicEvents());
        for (Model.Ad ad : state.ads()) {
            String picture = ad.picPreviewUrl();
            String target = ad.targetId();
            if (ad.adType() == 0) {
                Model.Event e = target == null ? (hot.isEmpty() ? null : hot.get(0)) : state.event(target);
                if (e == null || e.isPrivate != 0) {
                    continue;
                }
                target = e.eventId;
                picture = picture == null ? e.bgUrl : picture;
            }
            JsonObject o = new JsonObject();
            o.addProperty("picPreviewUrl", picture);
            o.addProperty("adType", ad.adType());
            o.addProperty("targetId", target);
            o.addProperty("adUrl", ad.adUrl());
            o.addProperty("adName", ad.adName());
            ads.add(o);
        }
        JsonObject a = Call.ok();
        a.add("aDModels", ads);
        return a;
    }

    /**
     * SearchRequestBean {name} -> {errorCode, events}: the events the session user may see whose name
     * holds the keyword (any case), newest first. A blank keyword answers BAD_REQUEST with no events.
     */
    private JsonObject searchByName(Call c) {
        String key = c.str("name");
        if (key == null || key.trim().isEmpty()) {
            JsonObject a = Call.error(Codes.BAD_REQUEST);
            a.add("events", new JsonArray());
            return a;
        }
        String k = key.trim().toLowerCase(Locale.ROOT);
        List<Model.Event> list = new ArrayList<>();
        for (Model.Event e : state.events()) {
            if (e.openTo(c.user) && e.name != null && e.name.toLowerCase(Locale.ROOT).contains(k)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingLong((Model.Event e) -> e.createdTime).reversed());
        return events(list);
    }

    // ---- helpers ----

    private List<Model.Event> publicEvents() {
        List<Model.Event> list = new ArrayList<>();
        for (Model.Event e : state.events()) {
            if (e.isPrivate == 0) {
                list.add(e);
            }
        }
        return list;
    }

    /** Hottest first; the newer first among equals. */
    private List<Model.Event> hottest(List<Model.Event> list) {
        list.sort(Comparator.comparingInt((Model.Event e) -> heat(e)).thenComparingLong(e -> e.createdTime).reversed());
        return list;
    }

    /** Members (owner included) + clips + praises + comments. */
    int heat(Model.Event e) {
        int n = 1 + e.members.size();
        for (Model.Clip c : state.clipsOf(e)) {
            n += 1 + c.praises.size() + c.reviews.size();
        }
        return n;
    }

    private int heat(List<Model.Event> list) {
        int n = 0;
        for (Model.Event e : list) {
            n += heat(e);
        }
        return n;
    }

    private JsonArray summaries(List<Model.Event> list) {
        JsonArray a = new JsonArray();
        list.forEach(e -> a.add(state.eventSummary(e)));
        return a;
    }

    /** {errorCode, events: [...]}. */
    private JsonObject events(List<Model.Event> list) {
        JsonObject a = Call.ok();
        a.add("events", summaries(list));
        return a;
    }
}
