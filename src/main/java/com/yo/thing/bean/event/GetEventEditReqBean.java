/*
 * Request for the edit data of event eventId.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

public class GetEventEditReqBean extends BaseRequestBean {
    public String eventId;
}
