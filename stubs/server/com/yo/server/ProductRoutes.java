// Part of the stand-in for Yo's backend server: the works ("products": movies made from an event's clips) and a stand-in renderer.
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /json/product/... paths, as ProductDao names them. Making the movie is a renderer's job; here the
 * stand-in renderer takes the event's first video (else its first picture) as the movie, and a
 * work's progress advances by STEP with each progress poll (progress/getBatch) until it is done
 * (status 3, progress 100). Then its clip (clipId = orderId, given from the start) exists, with types 4 for a video
 * (1 for a picture), and getClipById, praises, comments and favourites work on it.
 */
final class ProductRoutes {
    static final int STEP = 25;

    private final State state;

    private ProductRoutes(State state) {
        this.state = state;
    }

    static void install(YoServer server) {
        ProductRoutes r = new ProductRoutes(server.state());
        server.route("/json/product/create/auto.json", r::createAuto);
        server.route("/json/product/getList.json", r::getList);
        server.route("/json/product/progress/getBatch.json", r::getBatch);
        server.route("/json/product/del.json", r::del);
        State state = server.state();
        state.counter("productCount", u -> r.worksOf(u.userId, u).size());
    }

    /**
     * AutoMixdownRequestBean {eventId, name} -> {errorCode, orderId, product}: the session user makes
     * a work of an event he may see (NOT_MEMBER otherwise) that has clips (NO_CLIPS otherwise).
     * name defaults to the event's name.
     */
    private JsonObject createAuto(Call c) {
        State.User me = c.me();
        Model.Event e = state.event(c.need("eventId"));
        if (e == null) {
            throw new Call.Fail(Codes.NO_SUCH_EVENT);
        }
        if (!e.openTo(me)) {
            throw new Call.Fail(Codes.NOT_MEMBER);
        }
        Model.Clip source = null;
        for (Model.Clip clip : state.clipsOf(e)) {
            if (source == null || clip.isVideo() && !source.isVideo()) {
                source = clip;
            }
        }
        if (source == null) {
            throw new Call.Fail(Codes.NO_CLIPS);
        }
        Model.Product p = state.newProduct(me, e, source);
        String name = c.str("name");
        p.name = name == null || name.trim().isEmpty() ? e.name : name.trim();
        JsonObject a = Call.ok();
        a.addProperty("orderId", p.orderId);
        a.add("product", productJson(p));
        return a;
    }

    /**
     * GetProductsRequestBean {userId (default: the session user), paging} -> {errorCode, products}:
     * userId's works, newest first; other users see the finished ones only.
     */
    private JsonObject getList(Call c) {
        String userId = c.str("userId");
        userId = userId == null || userId.isEmpty() ? c.me().userId : userId;
        JsonArray products = new JsonArray();
        c.page(worksOf(userId, c.user), p -> p.createdTime).forEach(p -> products.add(productJson(p)));
        JsonObject a = Call.ok();
        a.add("products", products);
        return a;
    }

    /**
     * GetProgressRequestBean {idList: orderIds} -> {errorCode, list: [{orderId, clipId, progress,
     * status}]}: each poll advances the unfinished works asked about; unknown ids are left out.
     */
    private JsonObject getBatch(Call c) {
        JsonArray list = new JsonArray();
        for (String orderId : c.list("idList")) {
            Model.Product p = state.product(orderId);
            if (p == null) {
                continue;
            }
            advance(p);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", p.orderId);
            o.addProperty("clipId", clipId(p));
            o.addProperty("progress", p.progress);
            o.addProperty("status", p.status);
            list.add(o);
        }
        JsonObject a = Call.ok();
        a.add("list", list);
        return a;
    }

    /**
     * DeleteProductReqBean {idList: orderIds} -> {errorCode}: deletes the session user's works with
     * their clips; nothing is deleted if one is someone else's (NOT_ALLOWED) or unknown (NO_SUCH_WORK).
     * Ids deleted before are passed over.
     */
    private JsonObject del(Call c) {
        State.User me = c.me();
        List<Model.Product> doomed = new ArrayList<>();
        for (String orderId : c.list("idList")) {
            Model.Product p = state.product(orderId);
            if (p == null && !state.wasDeleted(orderId)) {
                throw new Call.Fail(Codes.NO_SUCH_WORK);
            }
            if (p != null && !p.userId.equals(me.userId)) {
                throw new Call.Fail(Codes.NOT_ALLOWED);
            }
            if (p != null) {
                doomed.add(p);
            }
        }
        doomed.forEach(state::removeProduct);
        return Call.ok();
    }

    // ---- the stand-in renderer ----

    /** One step of rendering; at 100 the work is done and its clip is made. */
    private void advance(Model.Product p) {
        if (p.done()) {
            return;
        }
        p.progress = Math.min(100, p.progress + STEP);
        if (p.progress < 100) {
            return;
        }
        p.status = Model.Product.DONE;
        State.User maker = state.user(p.userId);
        Model.Clip clip = state.newClip(p.orderId, p.eventId, maker);
        clip.orderId = p.orderId;
        clip.url = p.sourceUrl;
        clip.thumb = p.sourceThumb;
        clip.dpi = p.sourceDpi;
        clip.types = p.sourceIsVideo ? 4 : 1;
        clip.description = p.name;
    }

    /** userId's works that viewer sees: all to himself, the finished ones to others. */
    List<Model.Product> worksOf(String userId, State.User viewer) {
        boolean own = viewer != null && viewer.userId.equals(userId);
        List<Model.Product> out = new ArrayList<>();
        for (Model.Product p : state.products()) {
            if (p.userId.equals(userId) && (own || p.done())) {
                out.add(p);
            }
        }
        return out;
    }

    /** The work's clip id, the orderId, given from the start (the clip itself is made when the work is done). */
    private static String clipId(Model.Product p) {
        return p.orderId;
    }

    /**
     * GetProductsResponseBean.Product: {orderId, clipId, userId, eventId, name, thumb, url (null
     * until done), progress, status (1 rendering, 3 done), createdTime}.
     */
    private JsonObject productJson(Model.Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", p.orderId);
        o.addProperty("clipId", clipId(p));
        o.addProperty("userId", p.userId);
        o.addProperty("eventId", p.eventId);
        o.addProperty("name", p.name);
        o.addProperty("thumb", p.sourceThumb);
        o.addProperty("url", p.done() ? p.sourceUrl : null);
        o.addProperty("progress", p.progress);
        o.addProperty("status", p.status);
        o.addProperty("createdTime", p.createdTime);
        return o;
    }
}
