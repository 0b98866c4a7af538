/*
 * Request removing userId from the members of event eventId.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseRequestBean;

public class DelEventUserReqBean extends BaseRequestBean {
    public String eventId;
    public String userId;
}
