// Part of the stand-in for Yo's backend server: the records it keeps besides the accounts (events, clips, works, pushes...).
package com.yo.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The records of State. Times are epoch ms; ids are strings. Changed only under State's lock. */
public final class Model {
    private Model() {
    }

    /** An event: its owner, its members, and who is invited to it or asks to join it. */
    public static final class Event {
        public final String eventId;
        /** The owner. */
        public final String userId;
        public final long createdTime;
        public String name;
        public String description;
        /** A tag name from the tag list. */
        public String tag;
        /** The cover's URL, or null. */
        public String bgUrl;
        /** 0 = public, 1 = private. */
        public int isPrivate;
        /** Members besides the owner, in the order they joined. */
        public final Set<String> members = new LinkedHashSet<>();
        /** Invited and not yet accepted: invitee id -> inviter id. */
        public final Map<String, String> invited = new LinkedHashMap<>();
        /** Asked to join and not yet approved. */
        public final Set<String> applied = new LinkedHashSet<>();

        Event(String eventId, String userId, long createdTime) {
            this.eventId = eventId;
            this.userId = userId;
            this.createdTime = createdTime;
        }

        /** Whether userId is the owner or a member. */
        public boolean has(String userId) {
            return userId != null && (userId.equals(this.userId) || members.contains(userId));
        }

        /** Whether viewer (null = nobody logged in) may see the clips: a public event, or one viewer is in. */
        public boolean openTo(State.User viewer) {
            return isPrivate == 0 || (viewer != null && has(viewer.userId));
        }
    }

    /** A photo or video in an event, or the clip of a finished work (orderId set). */
    public static final class Clip {
        public final String clipId;
        public final String eventId;
        public final String userId;
        public final long createdTime;
        public String url;
        public String thumb;
        public String description;
        /** 0 = video, 1 = photo, 4 = a made movie (a work). */
        public int types;
        /** "W*H", never null. */
        public String dpi = "0*0";
        /** The work this clip is the result of, or null for a clip added to an event. */
        public String orderId;
        public final List<Praise> praises = new ArrayList<>();
        /** Oldest first. */
        public final List<Review> reviews = new ArrayList<>();

        Clip(String clipId, String eventId, String userId, long createdTime) {
            this.clipId = clipId;
            this.eventId = eventId;
            this.userId = userId;
            this.createdTime = createdTime;
        }

        public boolean isVideo() {
            return types == 0 || types == 4;
        }
    }

    public record Praise(String praiseId, String userId, long createdTime) {
    }

    /** A comment; toUserId is the user it answers ("@"), or null. */
    public record Review(String reviewId, String userId, String toUserId, String content, long createdTime) {
    }

    /**
     * A work ("product"): a movie made from an event's clips. The renderer is a stand-in: progress
     * advances with each progress poll; when it is done the work's clip (clipId = orderId) points
     * at the source clip's media.
     */
    public static final class Product {
        public static final int RENDERING = 1;
        public static final int DONE = 3;

        public final String orderId;
        public final String userId;
        public final String eventId;
        public final long createdTime;
        public String name;
        /** The media the work is made of, taken from the event's first video or picture. */
        public final String sourceUrl;
        public final String sourceThumb;
        public final String sourceDpi;
        public final boolean sourceIsVideo;
        public int progress;
        public int status = RENDERING;

        Product(String orderId, String userId, String eventId, long createdTime, Clip source) {
            this.orderId = orderId;
            this.userId = userId;
            this.eventId = eventId;
            this.createdTime = createdTime;
            this.sourceUrl = source.url;
            this.sourceThumb = source.thumb;
            this.sourceDpi = source.dpi;
            this.sourceIsVideo = source.isVideo();
        }

        public boolean done() {
            return status == DONE;
        }
    }

    public record Report(String clipId, String userId, String message, long createdTime) {
    }

    public record Feedback(String userId, String text, long createdTime) {
    }

    public record Tag(String tagId, String name) {
    }

    /**
     * A banner ad. adType 0 opens the event targetId (null = the hottest public event when served);
     * adType 2 opens the page adUrl titled adName. picPreviewUrl null = the event's cover.
     */
    public record Ad(String adName, int adType, String targetId, String adUrl, String picPreviewUrl) {
    }

    /**
     * A push waiting for its user: contentType "notify" (NoticeFragment) or "message" (MsgFragment),
     * and the payload {json: {...}} that NxJpushBaseMessage reads.
     */
    public record Push(String msgId, int types, String contentType, String title, JsonObject payload) {
    }
}
