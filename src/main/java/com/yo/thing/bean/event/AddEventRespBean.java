/*
 * Answer to creating an event, giving the new eventId.
 */
package com.yo.thing.bean.event;

import com.yo.thing.base.BaseResponseBean;

public class AddEventRespBean extends BaseResponseBean {
    public String eventId;
}
