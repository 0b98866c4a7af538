/*
 * Answer for one clip: a Clip with event, author, media, attach dpi and nested lists of reviews
 * and praises, each entry with its user's name, head and creation time.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetClipByIdRespBean extends BaseResponseBean {
    public Clip clip;

    /**
     * Also the element type of GetEventClipListRespBean.clips, so fields added here appear in
     * event clip lists too.
     */
    public static class Clip implements Serializable {
        public String clipId;
        public String eventId;
        public String eventName;
        public String userId;
        public String userName;
        public String userHead;
        public String url;
        public String thumb;
        public String description;
        public int types;
        public long createdTime;
        public Attach attach;
        public List<Review> reviews;
        public List<Praise> praises;

        public static class Attach implements Serializable {
            public String dpi;
        }

        /**
         * fromUid and toUid name the two users of a review, and toUserName gives the name of the
         * second.
         */
        public static class Review implements Serializable {
            public String content;
            public String userName;
            public String userHead;
            public String fromUid;
            public String toUid;
            public String toUserName;
            public long createdTime;
        }

        public static class Praise implements Serializable {
            public String praiseId;
            public String userId;
            public String userName;
            public String userHead;
            public long createdTime;
        }
    }
}
