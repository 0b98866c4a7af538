// Part of the stand-in for Yo's backend server: the clip routes (add, list, see, praise, comment, favourite, report, delete).
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * /json/clip/... paths, as ClipDao names them. The owner and members of an event add clips to it; a
 * private event's clips are seen by its owner and members only (NOT_MEMBER), a work's clip by
 * anyone. A comment on someone's clip is pushed to the clip's owner (type 13), and a reply to the
 * user it answers too.
 */
final class ClipRoutes {
    static final int MAX_REVIEW_LENGTH = 100;

    private final State state;

    private ClipRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        ClipRoutes r = new ClipRoutes(server.state());
        server.route("/json/clip/add.json", r::add);
        server.route("/json/clip/getClips.json", r::getClips);
        server.route("/json/clip/getClipById.json", r::getClipById);
        server.route("/json/clip/addPraise.json", r::addPraise);
        server.route("/json/clip/cancelPraise.json", r::cancelPraise);
        server.route("/json/clip/addReview.json", r::addReview);
        server.route("/json/clip/getReviews.json", r::getReviews);
        server.route("/json/clip/delReview.json", r::delReview);
        server.route("/json/clip/del.json", r::del);
        server.route("/json/clip/favorite/add.json", r::addFavorite);
        server.route("/json/clip/favorite/del.json", r::delFavorite);
        server.route("/json/clip/favorite/get.json", r::getFavorites);
        server.route("/json/clip/report.json", r::report);
        server.route("/json/clip/getMy.json", r::getMy);
        State state = server.state();
        state.counter("albumClipCount", u -> r.album(u.userId, u).size());
        state.counter("loveClipCount", u -> state.favorites(u.userId).size());
    }

    /**
     * AddClipToEventRequestBean {eventId, key, thumbKey, types, dpi, description} -> {errorCode,
     * clipId, clip}. key is the uploaded object's key (url from it); thumbKey a video's picture
     * (else thumb = url); types 0 = video, anything else = photo (1); dpi "W*H" (default "0*0").
     * The owner or a member of the event only.
     */
    private JsonObject add(Call c) {
        State.User me = c.me();
        Model.Event e = state.event(c.need("eventId"));
        if (e == null) {
            throw new Call.Fail(Codes.NO_SUCH_EVENT);
        }
        if (!e.has(me.userId)) {
            throw new Call.Fail(Codes.NOT_MEMBER);
        }
        String url = state.objectUrl(c.need("key"));
        Model.Clip clip = state.newClip(state.newId(), e.eventId, me);
        clip.url = url;
        clip.types = c.num("types", 1) == 0 ? 0 : 1;
        String thumbKey = c.str("thumbKey");
        clip.thumb = thumbKey == null || thumbKey.isEmpty() ? url : state.objectUrl(thumbKey);
        clip.description = c.str("description");
        String dpi = c.str("dpi");
        if (dpi != null && dpi.matches("\\d+\\*\\d+")) {
            clip.dpi = dpi;
        }
        JsonObject a = Call.ok();
        a.addProperty("clipId", clip.clipId);
        a.add("clip", clipJson(clip));
        return a;
    }

    /** getEventClipListRequestBean {eventId, paging} -> {errorCode, clips}: the event's clips, newest first. */
    private JsonObject getClips(Call c) {
        Model.Event e = state.event(c.need("eventId"));
        if (e == null || !e.openTo(c.user)) {
            JsonObject a = Call.error(e == null ? Codes.NO_SUCH_EVENT : Codes.NOT_MEMBER);
            a.add("clips", new JsonArray());
            return a;
        }
        JsonArray clips = new JsonArray();
        c.page(state.clipsOf(e), clip -> clip.createdTime).forEach(clip -> clips.add(clipJson(clip)));
        JsonObject a = Call.ok();
        a.add("clips", clips);
        return a;
    }

    /**
     * GetClipByIdReqBean {clipId, maxPraiseCount, maxReviewCount} -> {errorCode, clip: the clip with
     * reviews (oldest first) and praises}. A max of -1 (or absent) = all, else the latest so many.
     * A work's orderId names its clip once it is made.
     */
    private JsonObject getClipById(Call c) {
        Model.Clip clip = seen(c);
        JsonObject o = clipJson(clip);
        JsonArray reviews = new JsonArray();
        latest(clip.reviews, c.num("maxReviewCount", -1)).forEach(r -> reviews.add(reviewJson(r)));
        o.add("reviews", reviews);
        JsonArray praises = new JsonArray();
        latest(clip.praises, c.num("maxPraiseCount", -1)).forEach(p -> praises.add(praiseJson(p)));
        o.add("praises", praises);
        JsonObject a = Call.ok();
        a.add("clip", o);
        return a;
    }

    /**
     * AddPraiseToClipReqBean {clipId, toUId} -> {errorCode, praiseId, userId, userName, userHead,
     * createdTime}. The session user praises (toUId is ignored: the app sends its own id there);
     * praising twice answers the first praise.
     */
    private JsonObject addPraise(Call c) {
        State.User me = c.me();
        Model.Clip clip = seen(c);
        Model.Praise praise = null;
        for (Model.Praise p : clip.praises) {
            if (p.userId().equals(me.userId)) {
                praise = p;
            }
        }
        if (praise == null) {
            praise = new Model.Praise(state.newId(), me.userId, state.stamp());
            clip.praises.add(praise);
        }
        JsonObject a = praiseJson(praise);
        a.addProperty("errorCode", Codes.OK);
        return a;
    }

    /** DelClipPraiseReqBean {praiseId} -> {errorCode, praiseId, userId}: takes back one's own praise. */
    private JsonObject cancelPraise(Call c) {
        State.User me = c.me();
        Map.Entry<Model.Clip, Model.Praise> found = state.praise(c.need("praiseId"));
        if (found == null) {
            throw new Call.Fail(Codes.NO_SUCH_PRAISE);
        }
        if (!found.getValue().userId().equals(me.userId)) {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
        found.getKey().praises.remove(found.getValue());
        JsonObject a = Call.ok();
        a.addProperty("praiseId", found.getValue().praiseId());
        a.addProperty("userId", me.userId);
        return a;
    }

    /**
     * AddClipReviewReqBean {clipId, content, toUId} -> {errorCode, reviewId, review}. content must not
     * be blank (BAD_REQUEST) nor longer than MAX_REVIEW_LENGTH characters (TOO_LONG); toUId, if set,
     * is the user answered ("@"). Pushes type 13 to the clip's owner and to the user answered
     * (never to the writer).
     */
    private JsonObject addReview(Call c) {
        State.User me = c.me();
        Model.Clip clip = seen(c);
        String content = c.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Call.Fail(Codes.BAD_REQUEST);
        }
        if (content.codePointCount(0, content.length()) > MAX_REVIEW_LENGTH) {
            throw new Call.Fail(Codes.TOO_LONG);
        }
        String toUId = c.str("toUId");
        if (toUId != null && toUId.isEmpty()) {
            toUId = null;
        }
        if (toUId != null && state.user(toUId) == null) {
            throw new Call.Fail(Codes.NO_SUCH_USER);
        }
        Model.Review review = new Model.Review(state.newId(), me.userId, toUId, content, state.stamp());
        clip.reviews.add(review);
        Model.Event e = state.event(clip.eventId);
        String eventName = e == null ? "" : e.name;
        if (!clip.userId.equals(me.userId)) {
            String text = clip.userId.equals(toUId) ? "回复了你：" : "评论了你的片段：";
            state.push(clip.userId, 13, me, clip.clipId, clip.eventId, text + content, eventName, clip.thumb);
        }
        if (toUId != null && !toUId.equals(me.userId) && !toUId.equals(clip.userId)) {
            state.push(toUId, 13, me, clip.clipId, clip.eventId, "回复了你：" + content, eventName, clip.thumb);
        }
        JsonObject a = Call.ok();
        a.addProperty("reviewId", review.reviewId());
        a.add("review", reviewJson(review));
        return a;
    }

    /** GetClipReviewReqBean {clipId} -> {errorCode, reviews}: all of the clip's comments, oldest first. */
    private JsonObject getReviews(Call c) {
        Model.Clip clip = seen(c);
        JsonArray reviews = new JsonArray();
        clip.reviews.forEach(r -> reviews.add(reviewJson(r)));
        JsonObject a = Call.ok();
        a.add("reviews", reviews);
        return a;
    }

    /** DelClipReviewReqBean {reviewId} -> {errorCode}: by its writer or the clip's owner. */
    private JsonObject delReview(Call c) {
        State.User me = c.me();
        Map.Entry<Model.Clip, Model.Review> found = state.review(c.need("reviewId"));
        if (found == null) {
            throw new Call.Fail(Codes.NO_SUCH_REVIEW);
        }
        if (!me.userId.equals(found.getValue().userId()) && !me.userId.equals(found.getKey().userId)) {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
        found.getKey().reviews.remove(found.getValue());
        return Call.ok();
    }

    /**
     * deleteClipReqBean {clipId} -> {errorCode}: by the clip's owner or the event's owner; a work's
     * clip takes its work with it. An id deleted before answers OK (the work screen deletes the work
     * and its clip with two calls).
     */
    private JsonObject del(Call c) {
        State.User me = c.me();
        String clipId = c.need("clipId");
        Model.Clip clip = state.clip(clipId);
        if (clip == null) {
            if (state.wasDeleted(clipId)) {
                return Call.ok();
            }
            throw new Call.Fail(Codes.NO_SUCH_CLIP);
        }
        Model.Event e = state.event(clip.eventId);
        if (!me.userId.equals(clip.userId) && !(e != null && me.userId.equals(e.userId) && clip.orderId == null)) {
            throw new Call.Fail(Codes.NOT_ALLOWED);
        }
        state.removeClip(clip);
        return Call.ok();
    }

    /** addFavClipReqBean {clipId, url, dpi, types} -> {errorCode}. The clip's own url, dpi and types are kept. */
    private JsonObject addFavorite(Call c) {
        State.User me = c.me();
        Model.Clip clip = seen(c);
        state.favorites(me.userId).putIfAbsent(clip.clipId, state.stamp());
        return Call.ok();
    }

    /** deleteFavClipReqBean {clipId} -> {errorCode}; one not in the favourites answers OK too. */
    private JsonObject delFavorite(Call c) {
        state.favorites(c.me().userId).remove(c.need("clipId"));
        return Call.ok();
    }

    /**
     * GetMyFavorReqBean {userId (default: the session user), paging} -> {errorCode, clips: [{clipId,
     * url, thumb, dpi, types, createdTime}]}, createdTime = when it was favoured, newest first.
     */
    private JsonObject getFavorites(Call c) {
        String userId = userId(c);
        Map<String, Long> favorites = state.favorites(userId);
        JsonArray clips = new JsonArray();
        for (String clipId : c.page(favorites.keySet(), favorites::get)) {
            Model.Clip clip = state.clip(clipId);
            JsonObject o = new JsonObject();
            o.addProperty("clipId", clip.clipId);
            o.addProperty("url", clip.url);
            o.addProperty("thumb", clip.thumb);
            o.addProperty("dpi", clip.dpi);
            o.addProperty("types", clip.types);
            o.addProperty("createdTime", favorites.get(clipId));
            clips.add(o);
        }
        JsonObject a = Call.ok();
        a.add("clips", clips);
        return a;
    }

    /** addJuBaoReqBean {clipId, reportMessage} -> {errorCode}: kept in State.reports(). */
    private JsonObject report(Call c) {
        State.User me = c.me();
        Model.Clip clip = seen(c);
        String message = c.str("reportMessage");
        state.addReport(new Model.Report(clip.clipId, me.userId, message == null ? "" : message, state.now()));
        return Call.ok();
    }

    /**
     * GetMyAlbumReqBean {userId (default: the session user), paging} -> {errorCode, clips: [{clipId,
     * eventId, url, thumb, types, createdTime, attach: {dpi}}]}: the clips userId added to events,
     * newest first (those of private events only to the events' people).
     */
    private JsonObject getMy(Call c) {
        JsonArray clips = new JsonArray();
        for (Model.Clip clip : c.page(album(userId(c), c.user), x -> x.createdTime)) {
            JsonObject o = new JsonObject();
            o.addProperty("clipId", clip.clipId);
            o.addProperty("eventId", clip.eventId);
            o.addProperty("url", clip.url);
            o.addProperty("thumb", clip.thumb);
            o.addProperty("types", clip.types);
            o.addProperty("createdTime", clip.createdTime);
            o.add("attach", attach(clip));
            clips.add(o);
        }
        JsonObject a = Call.ok();
        a.add("clips", clips);
        return a;
    }

    // ---- rules ----

    /** The clips userId added to events that viewer may see. */
    List<Model.Clip> album(String userId, State.User viewer) {
        List<Model.Clip> out = new ArrayList<>();
        for (Model.Clip clip : state.clips()) {
            Model.Event e = state.event(clip.eventId);
            if (clip.orderId == null && clip.userId.equals(userId) && e != null && e.openTo(viewer)) {
                out.add(clip);
            }
        }
        return out;
    }

    /**
     * The clip named by clipId, if the session user may see it: a work's clip, one's own, or one in
     * an event open to him (else NOT_MEMBER); NO_SUCH_CLIP if none.
     */
    private Model.Clip seen(Call c) {
        Model.Clip clip = state.clip(c.need("clipId"));
        if (clip == null) {
            throw new Call.Fail(Codes.NO_SUCH_CLIP);
        }
        Model.Event e = state.event(clip.eventId);
        boolean mine = c.user != null && c.user.userId.equals(clip.userId);
        if (clip.orderId == null && !mine && (e == null || !e.openTo(c.user))) {
            throw new Call.Fail(Codes.NOT_MEMBER);
        }
        return clip;
    }

    private static String userId(Call c) {
        String userId = c.str("userId");
        return userId == null || userId.isEmpty() ? c.me().userId : userId;
    }

    private static <T> List<T> latest(List<T> list, int max) {
        return max < 0 || max >= list.size() ? list : list.subList(list.size() - max, list.size());
    }

    // ---- JSON views ----

    /**
     * GetClipByIdRespBean.Clip without the lists: {clipId, eventId, eventName, userId, userName,
     * userHead, url, thumb, description, types, createdTime, attach: {dpi}, praiseCount, reviewCount,
     * orderId (a work's clip only)}.
     */
    JsonObject clipJson(Model.Clip clip) {
        State.User owner = state.user(clip.userId);
        Model.Event e = state.event(clip.eventId);
        JsonObject o = new JsonObject();
        o.addProperty("clipId", clip.clipId);
        o.addProperty("eventId", clip.eventId);
        o.addProperty("eventName", e == null ? "" : e.name);
        o.addProperty("userId", clip.userId);
        o.addProperty("userName", owner == null ? null : owner.name);
        o.addProperty("userHead", owner == null ? null : owner.head);
        o.addProperty("url", clip.url);
        o.addProperty("thumb", clip.thumb);
        o.addProperty("description", clip.description);
        o.addProperty("types", clip.types);
        o.addProperty("createdTime", clip.createdTime);
        o.add("attach", attach(clip));
        o.addProperty("praiseCount", clip.praises.size());
        o.addProperty("reviewCount", clip.reviews.size());
        if (clip.orderId != null) {
            o.addProperty("orderId", clip.orderId);
        }
        return o;
    }

    private static JsonObject attach(Model.Clip clip) {
        JsonObject o = new JsonObject();
        o.addProperty("dpi", clip.dpi);
        return o;
    }

    /** Review: {reviewId, content, userName, userHead, fromUid, toUid, toUserName, createdTime}. */
    private JsonObject reviewJson(Model.Review r) {
        State.User from = state.user(r.userId());
        State.User to = state.user(r.toUserId());
        JsonObject o = new JsonObject();
        o.addProperty("reviewId", r.reviewId());
        o.addProperty("content", r.content());
        o.addProperty("userName", from == null ? null : from.name);
        o.addProperty("userHead", from == null ? null : from.head);
        o.addProperty("fromUid", r.userId());
        o.addProperty("toUid", r.toUserId());
        o.addProperty("toUserName", to == null ? null : to.name);
        o.addProperty("createdTime", r.createdTime());
        return o;
    }

    /** Praise: {praiseId, userId, userName, userHead, createdTime}. */
    private JsonObject praiseJson(Model.Praise p) {
        State.User u = state.user(p.userId());
        JsonObject o = new JsonObject();
        o.addProperty("praiseId", p.praiseId());
        o.addProperty("userId", p.userId());
        o.addProperty("userName", u == null ? null : u.name);
        o.addProperty("userHead", u == null ? null : u.head);
        o.addProperty("createdTime", p.createdTime());
        return o;
    }
}
