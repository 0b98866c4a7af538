/*
 * Request naming the private event eventId to be added to.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

public class AddToPrivateEventReqBean extends BaseRequestBean {
    public String eventId;
}
