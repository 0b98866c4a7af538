/*
 * Answer describing one event: owner, name, description, tag, background, privacy, member count
 * and users, plus the joinState flag.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.user.UserOftenBean;

import java.io.Serializable;
import java.util.List;

public class GetEventByIdRespBean extends BaseResponseBean {
    public Event event;

    public static class Event implements Serializable {
        public String eventId;
        public String userId;
        public String userName;
        public String userHead;
        public String name;
        public String description;
        public String tag;
        public String bgUrl;
        public int isPrivate;
        public int userCount;
        /**
         * Members as UserOftenBean, the same short user shape used by the fans, focus and search
         * answers.
         */
        public List<UserOftenBean> users;
        /** 0 未加入, 1 创建者或成员, 2 已被邀请, 3 已申请 */
        public int joinState;
    }
}
