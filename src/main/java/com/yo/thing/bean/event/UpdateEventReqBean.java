/*
 * Request updating an event's fields; isPrivate travels as a String here, not an int.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

public class UpdateEventReqBean extends BaseRequestBean {
    public String eventId;
    public String name;
    public String tag;
    public String description;
    public String bgKey;
    public String bgUrl;
    public String isPrivate;
}
