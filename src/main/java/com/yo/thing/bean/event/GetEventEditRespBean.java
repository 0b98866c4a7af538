/*
 * Answer with edit data for an event; its Event holds only the users list, unlike
 * GetEventByIdRespBean.Event.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.user.UserOftenBean;

import java.io.Serializable;
import java.util.List;

public class GetEventEditRespBean extends BaseResponseBean {
    public Event event;

    public static class Event implements Serializable {
        public List<UserOftenBean> users;
    }
}
