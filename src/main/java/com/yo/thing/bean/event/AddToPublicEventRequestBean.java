/*
 * Request naming the public event eventId to be added to.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

public class AddToPublicEventRequestBean extends BaseRequestBean {
    public String eventId;
}
