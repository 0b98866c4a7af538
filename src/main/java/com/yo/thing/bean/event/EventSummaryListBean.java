/*
 * List of event summaries; EventSummaryBean is reused by Data rows, hot event categories and
 * expert entries.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class EventSummaryListBean extends BaseResponseBean {
    public List<EventSummaryBean> events;

    public static class EventSummaryBean implements Serializable {
        public String eventId;
        public String userId;
        public String userName;
        public String userHead;
        public String name;
        public String bgUrl;
        public long createdTime;
        public int userCount;
        public int clipCount;
        public int praiseCount;
        /**
         * Kept as an int here, while UpdateEventReqBean sends the same setting as a String.
         */
        public int isPrivate;
    }
}
