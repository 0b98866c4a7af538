/*
 * Request for the clip list of one event, named by eventId.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseRequestBean;

public class getEventClipListRequestBean extends BaseRequestBean {
    public String eventId;
}
